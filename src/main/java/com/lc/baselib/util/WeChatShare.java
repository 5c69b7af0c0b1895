/*
 * Shares text, web pages, videos, images and mini programs to WeChat through its open SDK. A
 * lazily built singleton registers the app id with an IWXAPI once. share checks that the WeChat
 * package is installed and picks a chat or timeline scene. It then either sends text directly or
 * loads the share image asynchronously and, on success, builds the media message in shareMedia or
 * shareMiniProgram. Problems are reported to the user as Chinese toasts rather than exceptions.
 */
package com.lc.baselib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lc.baselib.bean.ShareBean;
import com.lc.baselib.imageloaderwrapper.ImageLoadListener;
import com.lc.baselib.imageloaderwrapper.ImageLoadListener.ImageResult;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享管理
 */
public class WeChatShare {

    /**
     * Read when the singleton is first built, so it must be assigned before the first getInstance
     * call; later changes are not re-registered.
     */
    public static String appId = "";

    private static WeChatShare instance;

    private Context context;
    private IWXAPI api;

    private WeChatShare(Context context) {
        this.context = context;
        registerApp(context);
    }

    /**
     * Not synchronized; the context from the first call is kept in the static instance, and
     * contexts passed later are ignored.
     */
    public static WeChatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShare(context);
        }
        return instance;
    }

    private void registerApp(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, appId, true);
        }
        api.registerApp(appId);
    }

    public void share(final Context context, final ShareBean shareBean) {
        if (!isWeChatInstalled(context)) {
            ToastUtils.showToast(context, "请先安装微信");
            return;
        }
        final int scene;
        // 分享到微信 参数 scene  0代表好友列表 1代表朋友圈
        if (!TextUtils.equals("Wechat", shareBean.platform)) {
            scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            scene = SendMessageToWX.Req.WXSceneSession;
        }
        // Any media field routes to the image-loading path; content alone is shared as plain text.
        if (!TextUtils.isEmpty(shareBean.share_video_url) ||
                !TextUtils.isEmpty(shareBean.share_url) ||
                !TextUtils.isEmpty(shareBean.thumb_pic) ||
                !TextUtils.isEmpty(shareBean.pathUrl)) {
            // 加载分享图片后分享媒体内容
            if (!TextUtils.isEmpty(shareBean.pathUrl) || !TextUtils.isEmpty(shareBean.thumb_pic)) {
                // pathUrl takes precedence over thumb_pic as the image to load.
                String shareImageUrl = shareBean.pathUrl;
                if (TextUtils.isEmpty(shareImageUrl)) {
                    shareImageUrl = shareBean.thumb_pic;
                }
                ImageLoader.with(context).request().asBitmap().load(shareImageUrl).listen(new ImageLoadListener() {
                    @Override
                    public void onSuccess(ImageResult imageResult) {
                        // A success without a bitmap sends nothing and shows no toast.
                        if (imageResult.getBitmap() != null) {
                            Bitmap shareBitmap = imageResult.getBitmap();
                            shareMedia(shareBean, scene, shareBitmap);
                        }
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        ToastUtils.showToast(context, "分享失败");
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            } else {
                // Reached when only a video or page URL is set: media shares need a loaded image,
                // so nothing is sent.
                ToastUtils.showToast(context, "缩略图不能为空");
            }
        } else if (!TextUtils.isEmpty(shareBean.content)) {
            // 分享文字
            shareText(shareBean, scene);
        } else {
            ToastUtils.showToast(context, "分享内容为空");
        }
    }


    // 微信分享文字
    private void shareText(ShareBean shareBean, int scene) {
        String content = shareBean.content;

        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // 发送文本类型的消息时，title字段不起作用
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    private void shareMedia(ShareBean shareBean, int scene, final Bitmap shareBitmap) {
        // A mini program name takes precedence over the video, page and image fields, and mini
        // programs always go to a chat.
        if (!TextUtils.isEmpty(shareBean.miniUserName)) {
            shareMiniProgram(shareBean, shareBitmap);
            return;
        }

        WXMediaMessage sendMsg = new WXMediaMessage();
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // 视频分享
        if (!TextUtils.isEmpty(shareBean.share_video_url)) {
            // The video field is checked before the web page and image fields, and the first
            // non-empty one decides the media object.
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = shareBean.share_video_url;

            sendMsg.mediaObject = video;
            req.transaction = buildTransaction("video");
        } else {
            if (!TextUtils.isEmpty(shareBean.share_url)) {
                // 链接分享
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareBean.share_url;

                sendMsg.mediaObject = webpage;
                if (shareBitmap == null) {
                    ToastUtils.showToast(context, "缩略图不能为空");
                    return;
                }
                req.transaction = buildTransaction("webpage");
            } else if (!TextUtils.isEmpty(shareBean.thumb_pic) || !TextUtils.isEmpty(shareBean.pathUrl)) {
                // 图片分享
                WXImageObject wxImageObject = new WXImageObject(shareBitmap);
                sendMsg.mediaObject = wxImageObject;
                req.transaction = buildTransaction("img");
            } else {
                return;
            }
        }
        // 链接分享或分享到朋友圈时设置标题和描述
        if (!TextUtils.isEmpty(shareBean.share_url) || scene != SendMessageToWX.Req.WXSceneSession) {
            // Title and description are set for any share with share_url and for every timeline
            // share, but omitted for a chat share without share_url.
            sendMsg.title = shareBean.title;
            sendMsg.description = shareBean.content;
        }
        // Thumbnails are scaled to 100x100 and encoded as PNG, and the scaled copy is recycled
        // after encoding.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 100, 100, true);
        sendMsg.thumbData = ImageUtils.toPngBytes(thumbBmp, true);
        req.message = sendMsg;
        // 分享到微信 参数 scene  0代表好友列表 1代表朋友圈
        req.scene = scene;
        api.sendReq(req);
    }

    // 微信小程序分享
    private void shareMiniProgram(ShareBean shareBean, Bitmap shareBitmap) {
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = shareBean.share_url;
        miniProgramObject.miniprogramType = shareBean.miniprogramType;// 正式版:0，测试版:1，体验版:2
        miniProgramObject.userName = shareBean.miniUserName; // 小程序原始ID
        miniProgramObject.path = shareBean.miniPath;  // 小程序页面路径

        //创建分享的media对象
        WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = shareBean.title;                    // 小程序消息title
        msg.description = shareBean.content;               // 小程序消息desc
        // getByteCount is width × height × bytes per pixel. For example, a 200x200 ARGB_8888
        // bitmap is 160,000 bytes, above 131,072, so it is scaled to 300x300 first.
        if (shareBitmap.getByteCount() >= 128 * 1024) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 300, 300, true);
            msg.thumbData = ImageUtils.toPngBytes(thumbBmp, true);
        } else {
            // Small bitmaps are encoded as they are, and toPngBytes recycles the loaded bitmap
            // itself.
            msg.thumbData = ImageUtils.toPngBytes(shareBitmap, true);
        }

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; // 会话
        //调用api接口，发送数据到微信
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Tags each request with its type plus the current millis, e.g. "text" + 1234 gives
        // "text1234", so the prefix shows the request kind.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private boolean isWeChatInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // lands in the catch as false.
            return packageInfo != null;
        } catch (Exception ex) {
            return false;
        }
    }
}

// Stand-in for the app's backend server: the handler of each API path, computed from the in-memory state (gaps/api.md).
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Handler;
import backend.BackendServer.Refused;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Api {

    static final Gson GSON = new Gson();
    static final String TIP = "ssdf-els-user/integral/tip/";
    static final String DEPOSIT_PAID = "已缴纳", DEPOSIT_UNPAID = "未缴纳";
    /** Order type labels by number (gaps/api.md §0.5). */
    static final String[] TYPES = {"", "呼叫电工", "电气体检", "充电桩安装", "保电服务", "年度代运维", "设备租赁"};
    /** The contentJson block of each type. */
    static final String[] BLOCKS = {"", "callEleContent", "electricalMedicalContentJson", "chargingPileInstallContentJson",
            "powerGuaranteeContentJson", "annualAgentOperationAndMaintenanceJson", "ammeterContentJson"};
    /** Order status labels by number (gaps/api.md §0.6). */
    static final Map<Integer, String> STATUS = new LinkedHashMap<>();

    static {
        String[] labels = {"1待接单", "2待预约", "3待上门", "4已出发", "5已到达", "6勘察中", "7服务中", "8待安装", "9租赁中",
                "10待支付", "11待服务", "13待评价", "30已取消"};
        for (String l : labels) {
            int i = Character.isDigit(l.charAt(1)) ? 2 : 1;
            STATUS.put(Integer.parseInt(l.substring(0, i)), l.substring(i));
        }
    }

    private final BackendServer s;
    private final JsonObject data;

    Api(BackendServer s) {
        this.s = s;
        this.data = s.data;
    }

    private void on(String path, Handler h) {
        s.routes.put(path, h);
    }

    void routes() {
        on("ssdf-uaa/worker/version", this::version);
        on("ssdf-uaa/worker/loginCode", this::loginCode);
        on("ssdf-uaa/worker/login/code", this::login);
        on("ssdf-els-user/appUser/getInfo", c -> userInfo(c.user));
        on("ssdf-els-user/elsUser/getInfo", c -> c.user.has("application") ? eleInfo(c.user) : null);
        on("ssdf-uaa/app/onlineStatus/y", this::onlineStatus);
        on("ssdf-els-user/appUser/saveAuroraId", this::saveAuroraId);
        on("ssdf-els-user/appUser/check/add", this::apply);
        on("ssdf-els-user/appUser/check/update", this::apply);
        on("ssdf-els-user/appUser/check/queryCheckInfo", c -> c.user.has("application") ? c.user.get("application").deepCopy() : null);
        on("ssdf-operate-user/organ/getAll", c -> list("organs").deepCopy());
        on("ssdf-els-user/appUser/check/getServerProviderListByOrganId", this::providersByOrgan);
        on("ssdf-els-user/appUser/getServerProviderList", c -> list("providers").deepCopy());
        on("ssdf-els-user/appUser/updateServerProvider", this::updateProvider);
        on("ssdf-els-user/appUser/check/getServiceArea", this::serviceArea);
        on("ssdf-els-user/appUser/saveLocation", this::saveLocation);

        on("ssdf-els-order/elsOrder/app/grabbing_pool/query", this::poolQuery);
        on("ssdf-els-order/elsOrder/app/grabbing_pool/receive", this::grab);
        on("ssdf-els-order/elsOrder/app/grabbing_pool/detail", this::poolDetail);
        on("ssdf-els-order/elsOrder/app/query", this::orderQuery);
        on("ssdf-els-order/elsOrder/app/detail", this::orderDetail);
        on("ssdf-els-order/elsOrder/app/getTransferOrderDetail", this::transferDetail);
        on("ssdf-els-order/elsOrder/app/appoint", this::appoint);
        on("ssdf-els-order/elsOrder/app/changeAppoint", this::changeAppoint);
        on("ssdf-els-order/elsOrder/app/going", c -> step(c, "id", 3, 4, 1));
        on("ssdf-els-order/elsOrder/app/arrive", c -> step(c, "id", 4, 5, 1));
        on("ssdf-els-order/elsOrder/app/investigate", c -> step(c, "id", 3, 6, 2, 3, 4));
        on("ssdf-els-order/elsOrder/app/startService", this::startService);
        on("ssdf-els-order/elsOrder/app/finish", this::finish);
        on("ssdf-els-order/elsOrder/cost/add", c -> costs(c, true));
        on("ssdf-els-order/elsOrder/cost/edit", c -> costs(c, false));
        on("ssdf-els-order/elsOrder/cost/getVisitingService", c -> {
            myOrder(c, "orderId");
            return data.get("visitingFee").getAsInt();
        });
        on("ssdf-els-order/elsOrder/app/isPay", this::isPay);
        on("ssdf-els-order/elsOrder/app/nativePay", this::nativePay);
        on("ssdf-els-order/elsOrder/app/pay", this::pay);
        on("ssdf-els-order/elsOrder/app/cancel", c -> cancel(c, 2, 3, 4, 5));
        on("ssdf-els-order/elsOrder/app/lease/cancel", c -> cancel(c, 6));
        on("ssdf-els-order/elsOrder/app/lease/cancelTags", c -> list("leaseCancelTags").deepCopy());
        on("ssdf-els-order/elsOrder/app/annual/get", c -> data.get("annualPrices").deepCopy());
        on("ssdf-els-order/elsOrder/app/annual/investOrder", c -> annual(c, 6, 10));
        on("ssdf-els-order/elsOrder/app/annual/updateBill", c -> annual(c, 10, 10));
        on("ssdf-els-order/elsOrder/app/offlinePay", this::offlinePay);
        on("ssdf-els-order/elsOrder/app/report/add", this::reportAdd);
        on("ssdf-els-order/elsOrder/app/report/list", c -> {
            JsonObject o = myOrder(c, "orderId");
            return o.has("reports") ? o.get("reports").deepCopy() : new JsonArray();
        });
        on("ssdf-els-order/elsOrder/app/lease/use", c -> list("leaseUses").deepCopy());
        on("ssdf-els-order/elsOrder/app/lease/ammeterList", c -> filter(list("ammeters"), m -> "空闲".equals(str(m, "status"))));
        on("ssdf-els-order/elsOrder/app/lease/investOrder", this::leaseInvest);
        on("ssdf-els-order/elsOrder/app/lease/install", this::leaseInstall);
        on("ssdf-els-order/elsOrder/app/lease/dismantle", this::leaseDismantle);
        on("ssdf-els-user/appUser/searchElsUser", this::searchUser);
        on("ssdf-els-order/elsOrder/app/transfer", this::transfer);
        on("ssdf-els-order/elsOrder/app/transferCancel", c -> transferEnd(c, "canceled"));
        on("ssdf-els-order/elsOrder/app/transferRefuse", c -> transferEnd(c, "refused"));
        on("ssdf-els-order/elsOrder/app/transferAccept", c -> transferEnd(c, "accepted"));
        on("ssdf-els-order/msgCenter/query", this::messages);

        on("ssdf-els-goods/pmsEls/app/worker/goods", this::workerGoods);
        on("ssdf-els-goods/pmsEls/app/worker/material", this::workerMaterial);
        on("ssdf-els-goods/pmsEls/app/worker/guarantee/power", c -> list("powerGoods").deepCopy());
        on("ssdf-els-goods/pmsEls/serviceInfo/all", c -> {
            JsonArray names = new JsonArray();
            for (JsonObject g : objects(list("goods"))) if (!names.contains(g.get("categoryName"))) names.add(g.get("categoryName"));
            return names;
        });
        on("ssdf-els-goods/pmsEls/distribution/getServerList", c -> list("warehouses").deepCopy());
        on("ssdf-els-goods/pmsEls/user/material/apply/getApplyMaterialList", c -> listOf(materialRows(c.user, false, c.str("serviceId"))));
        on("ssdf-els-goods/pmsEls/user/material/revert/getRevertMaterialList", c -> listOf(materialRows(c.user, true, c.str("serviceId"))));
        on("ssdf-els-goods/pmsEls/user/material/apply/userMaterialApply", c -> materialRecord(c, "apply"));
        on("ssdf-els-goods/pmsEls/user/material/revert/userMaterialRevert", c -> materialRecord(c, "revert"));
        on("ssdf-els-goods/pmsEls/user/material/app/getUserMaterialApplyPage", c -> materialPage(c, "apply"));
        on("ssdf-els-goods/pmsEls/user/material/app/getUserMaterialRevertPage", c -> materialPage(c, "revert"));
        on("ssdf-els-goods/pmsEls/user/material/app/getUserMaterialWriteOffPage", c -> materialPage(c, "writeOff"));
        on("ssdf-els-goods/pmsEls/user/material/apply/getUserMaterialApplyInfoPage", c -> page(c, objects(myRecord(c, c.cond("applyId")).getAsJsonArray("lines"))));
        on("ssdf-els-goods/pmsEls/user/material/revert/getUserMaterialRevertInfoPage", c -> page(c, objects(myRecord(c, c.cond("revertId")).getAsJsonArray("lines"))));
        on("ssdf-els-goods/pmsEls/user/material/writeOff/getWriteOffOrderInfoList", this::writeOffOrders);
        on("ssdf-els-goods/pmsEls/user/material/writeOff/getWriteOffOrderMaterialInfoList", c -> {
            JsonObject r = new JsonObject();
            r.add("list", usedMaterials(writeOffOrderIds(c)));
            return r;
        });
        on("ssdf-els-goods/pmsEls/user/material/writeOff/userMaterialWriteOff", this::writeOff);
        on("ssdf-els-goods/pmsEls/user/material/writeOff/getWriteOffInfo", this::writeOffInfo);

        on("ssdf-els-user/integral/myRank", this::myRank);
        on("ssdf-els-user/integral/getRank", this::rankList);
        on(TIP, c -> {
            JsonElement tip = data.getAsJsonObject("tips").get(c.path.substring(TIP.length()));
            return tip == null ? "" : tip.getAsString();
        });
        on("ssdf-els-user/integral/getGoodsList", c -> page(c, objects(list("pointsGoods"))));
        on("ssdf-els-user/deliverAddress/getList", c -> filter(list("addresses"), a -> mine(c, a)));
        on("ssdf-els-user/deliverAddress/add", c -> saveAddress(c, false));
        on("ssdf-els-user/deliverAddress/update", c -> saveAddress(c, true));
        on("ssdf-els-user/integral/exchangeGoods", this::exchange);
        on("ssdf-els-user/integral/getExchangeOrderList", this::exchangeOrders);
        on("ssdf-els-user/integral/getOrder", c -> myPointsOrder(c).deepCopy());
        on("ssdf-els-user/integral/cancelOrder", this::cancelPointsOrder);
        on("ssdf-els-user/integral/finishOrder", this::finishPointsOrder);
        on("ssdf-els-user/integral/getRecord", this::pointsRecords);
        on("ssdf-els-user/appUser/getShareInfo", this::shareInfo);
        on("ssdf-els-user/appUser/getShareQrCode", this::shareQrCode);
        on("ssdf-els-user/appUser/starRankIsClosed", c -> data.get("starRankClosed").getAsBoolean());
        on("ssdf-els-user/appUser/getMyStarRank", this::myStarRank);
        on("ssdf-els-user/appUser/getStarRankList", this::starRankList);

        on("ssdf-els-user/wallet/getDeposit", this::deposit);
        on("ssdf-els-user/wallet/pay", this::payDeposit);
        on("ssdf-els-user/wallet/withdraw", c -> {
            c.message = "请联系客服办理提现";
            return data.get("withdrawPhone").getAsString();
        });
        on("ssdf-els-user/wallet/getBankCard", c -> c.user.has("bankCard") ? c.user.get("bankCard").deepCopy() : null);
        on("ssdf-els-user/wallet/deleteBankCardById", this::deleteBankCard);
        on("ssdf-els-user/wallet/getBankList", c -> list("banks").deepCopy());
        on("ssdf-els-user/wallet/addBankCard", this::addBankCard);
        seedMessages();
    }

    /** Pool-order messages to each electrician whose types fit, when the data file brings no messages (at start and reset). */
    void seedMessages() {
        if (!data.has("messages")) {
            for (JsonObject o : objects(list("orders"))) {
                if (state(o) != 1) continue;
                for (JsonObject u : objects(list("electricians"))) {
                    if (u.has("businessTypes") && u.getAsJsonArray("businessTypes").contains(o.get("type"))) {
                        message(u.get("id").getAsInt(), o, "可抢订单提醒", "新的" + str(o, "type") + "工单：" + str(o, "city") + str(o, "district") + str(o, "detailAddress"));
                    }
                }
            }
        }
    }

    // ---- state helpers ----

    JsonObject section(String name) {
        if (!data.has(name)) data.add(name, new JsonObject());
        return data.getAsJsonObject(name);
    }

    JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    interface Test {
        boolean ok(JsonObject o);
    }

    static JsonArray filter(JsonArray a, Test t) {
        JsonArray r = new JsonArray();
        for (JsonObject o : objects(a)) if (t.ok(o)) r.add(o.deepCopy());
        return r;
    }

    static JsonObject byId(JsonArray a, String id) {
        for (JsonObject o : objects(a)) if (id != null && id.equals(str(o, "id"))) return o;
        return null;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String k) {
        String v = str(o, k);
        return v == null || v.isBlank() ? 0 : (int) Double.parseDouble(v);
    }

    int nextId() {
        int id = data.has("seq") ? data.get("seq").getAsInt() : 10000;
        data.addProperty("seq", id + 1);
        return id;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    JsonObject page(Call c, List<JsonObject> rows) {
        int no = Math.max(1, (int) c.num("pageNo"));
        int size = (int) c.num("pageSize");
        if (size == 0) size = 20;
        if (size < 0) size = Math.max(1, rows.size());
        JsonArray records = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(no * size, rows.size()); i++) records.add(rows.get(i).deepCopy());
        JsonObject r = new JsonObject();
        r.add("records", records);
        r.addProperty("total", rows.size());
        r.addProperty("current", no);
        r.addProperty("size", size);
        r.addProperty("totalPage", (rows.size() + size - 1) / size);
        r.addProperty("pages", (rows.size() + size - 1) / size);
        return r;
    }

    static JsonObject listOf(JsonArray a) {
        JsonObject r = new JsonObject();
        r.add("list", a);
        return r;
    }

    JsonObject userByPhone(String phone) {
        for (JsonObject u : objects(list("electricians"))) if (phone != null && phone.equals(str(u, "phone"))) return u;
        return null;
    }

    JsonObject userById(String id) {
        return byId(list("electricians"), id);
    }

    JsonObject userByToken(String token) {
        JsonElement phone = section("tokens").get(token);
        return phone == null ? null : userByPhone(phone.getAsString());
    }

    static boolean mine(Call c, JsonObject o) {
        return c.userId() == integer(o, "userId");
    }

    void message(int userId, JsonObject order, String title, String alert) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId()));
        m.addProperty("userId", userId);
        m.addProperty("orderId", str(order, "id"));
        m.addProperty("msgType", str(order, "type"));
        m.addProperty("title", title);
        m.addProperty("alert", alert);
        m.addProperty("createTime", now());
        list("messages").add(m);
    }

    void record(JsonObject u, String origin, String originDesc, int integral, String remark, String orderNo, String fromUser) {
        JsonObject r = new JsonObject();
        r.addProperty("userId", u.get("id").getAsInt());
        r.addProperty("createTime", now());
        r.addProperty("origin", origin);
        r.addProperty("originDesc", originDesc);
        r.addProperty("integral", integral);
        r.addProperty("remark", remark);
        r.addProperty("orderNo", orderNo);
        r.addProperty("fromUser", fromUser);
        list("pointsRecords").add(r);
        u.addProperty("integral", integer(u, "integral") + integral);
    }

    // ---- login, user, application ----

    private Object version(Call c) {
        JsonObject v = data.getAsJsonObject("version");
        int code = 0;
        if (compareVersions(c.str("version"), str(v, "versionName")) < 0) {
            code = compareVersions(c.str("version"), str(v, "minVersionName")) < 0 ? 2 : 1;
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", code == 0 ? "" : str(v, "message"));
        r.addProperty("downloadUrl", code == 0 ? "" : s.baseUrl() + "files/" + str(v, "apk"));
        return r;
    }

    static int compareVersions(String a, String b) {
        String[] x = (a == null || a.isBlank() ? "0" : a).split("\\."), y = (b == null || b.isBlank() ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private Object loginCode(Call c) {
        String phone = c.str("phone");
        if (phone == null || phone.isBlank()) throw new Refused("请输入手机号");
        // No SMS is sent in this stub: the six-digit code is only stored under smsCodes, where
        // login checks and removes it, and under smsSent, though the reply says it went out.
        String code = String.format("%06d", s.random.nextInt(1000000));
        section("smsCodes").addProperty(phone, code);
        section("smsSent").addProperty(phone, code);
        c.message = "验证码已发送";
        return null;
    }

    private Object login(Call c) {
        String phone = c.str("phone");
        JsonElement code = phone == null ? null : section("smsCodes").get(phone);
        if (code == null || !code.getAsString().equals(c.str("code"))) throw new Refused("验证码错误");
        section("smsCodes").remove(phone);
        JsonObject u = userByPhone(phone);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", nextId());
            u.addProperty("phone", phone);
            u.addProperty("nickName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            u.addProperty("headImg", "");
            u.addProperty("type", "普通用户");
            JsonArray types = new JsonArray();
            types.add("普通用户");
            u.add("types", types);
            u.addProperty("normalUser", true);
            u.addProperty("status", 1);
            u.add("businessTypes", new JsonArray());
            u.addProperty("integral", 0);
            u.addProperty("depositState", DEPOSIT_UNPAID);
            list("electricians").add(u);
        }
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) token.append(Integer.toHexString(s.random.nextInt(16)));
        section("tokens").addProperty(token.toString(), phone);
        u.addProperty("token", token.toString());
        c.message = "登录成功";
        return token.toString();
    }

    static JsonObject userInfo(JsonObject u) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "nickName", "phone", "headImg", "type", "types", "electricianType", "normalUser", "status",
                "serverOrganName", "serverOrganId", "businessTypes", "depositState"}) {
            if (u.has(k)) r.add(k, u.get(k).deepCopy());
        }
        if (u.has("application")) r.add("eleInfo", eleInfo(u));
        return r;
    }

    static JsonObject eleInfo(JsonObject u) {
        JsonObject a = u.getAsJsonObject("application");
        JsonObject r = new JsonObject();
        String check = str(a, "checkEnum");
        r.addProperty("status", "待审核".equals(check) ? "审核中" : "已通过".equals(check) ? "审核通过" : "未通过");
        r.addProperty("name", str(a, "nickName"));
        r.addProperty("phone", str(u, "phone"));
        r.addProperty("idCard", str(a, "idCard"));
        r.addProperty("cardFront", str(a, "idCardPhoto"));
        r.addProperty("cardBack", str(a, "idCardPhotoBack"));
        r.addProperty("elsCard", str(a, "elsCard"));
        r.add("businessTypes", a.get("businessTypes").deepCopy());
        return r;
    }

    private Object onlineStatus(Call c) {
        c.user.addProperty("lastHeartbeat", now());
        c.user.addProperty("online", c.path.substring(c.path.lastIndexOf('/') + 1));
        return null;
    }

    private Object saveAuroraId(Call c) {
        String id = c.has("auroraId") ? c.str("auroraId") : c.str("registrationId");
        if (id == null || id.isBlank()) throw new Refused("缺少推送注册ID");
        c.user.addProperty("auroraId", id);
        return null;
    }

    private Object apply(Call c) {
        JsonObject organ = byId(list("organs"), c.str("organId"));
        JsonObject a = new JsonObject();
        for (String k : new String[]{"nickName", "idCard", "elsCard", "idCardPhoto", "idCardPhotoBack", "electricianType", "serverProviderId"}) {
            a.addProperty(k, c.str(k));
        }
        a.add("businessTypes", c.arr("businessTypes"));
        a.addProperty("organId", (int) c.num("organId"));
        a.addProperty("organName", str(organ, "organName"));
        a.add("organBusinessType", organ == null ? new JsonArray() : organ.get("busTypeCN").deepCopy());
        a.addProperty("thirdFlag", organ != null && organ.get("thirdFlag").getAsBoolean());
        a.addProperty("phone", str(c.user, "phone"));
        a.addProperty("checkEnum", "待审核");
        a.addProperty("reason", "");
        c.user.add("application", a);
        c.message = "提交成功，请等待审核";
        return null;
    }

    void decideApplication(JsonObject u, boolean ok, String reason) {
        JsonObject a = u.getAsJsonObject("application");
        if (a == null) throw new IllegalStateException("no application: " + str(u, "phone"));
        a.addProperty("checkEnum", ok ? "已通过" : "未通过");
        a.addProperty("reason", ok ? "" : reason);
        if (!ok) return;
        u.add("businessTypes", a.get("businessTypes").deepCopy());
        String type = str(a, "electricianType");
        u.addProperty("electricianType", "PERSONAL".equals(type) ? "个人电工" : "ELECTRIC".equals(type) ? "电网电工" : type);
        u.addProperty("normalUser", false);
        u.addProperty("type", "电工");
        JsonArray types = new JsonArray();
        types.add("电工");
        u.add("types", types);
        u.addProperty("nickName", str(a, "nickName"));
        JsonObject provider = byId(list("providers"), str(a, "serverProviderId"));
        if (provider != null) setProvider(u, provider);
        JsonObject organ = byId(list("organs"), str(a, "organId"));
        for (String k : new String[]{"province", "city", "county"}) if (organ != null && organ.has(k)) u.add(k, organ.get(k).deepCopy());
    }

    private static void setProvider(JsonObject u, JsonObject provider) {
        u.addProperty("serverProviderId", str(provider, "id"));
        u.addProperty("serverOrganId", str(provider, "serverOrganId"));
        u.addProperty("serverOrganName", str(provider, "serverOrganName"));
    }

    private Object providersByOrgan(Call c) {
        String organ = c.str("organId");
        return filter(list("providers"), p -> organ != null && organ.equals(str(p, "organId")));
    }

    /** The organ whose service area (centre lat/lon, radius in metres) holds the point asked about, or null. */
    private Object serviceArea(Call c) {
        double lat = parseDouble(c.str("lat")), lon = parseDouble(c.str("lon"));
        for (JsonObject a : objects(list("areas"))) {
            if (distance(a, lat, lon) > a.get("radius").getAsDouble()) continue;
            JsonObject r = new JsonObject();
            r.add("organInfo", byId(list("organs"), str(a, "organId")).deepCopy());
            r.addProperty("area", str(a, "area"));
            return r;
        }
        return null;
    }

    private Object updateProvider(Call c) {
        JsonObject provider = byId(list("providers"), c.str("providerId"));
        if (provider == null) throw new Refused("服务商不存在");
        setProvider(c.user, provider);
        c.message = "修改成功";
        return null;
    }

    private Object saveLocation(Call c) {
        JsonObject l = new JsonObject();
        l.addProperty("longitude", c.dbl("longitude"));
        l.addProperty("latitude", c.dbl("latitude"));
        l.addProperty("time", now());
        c.user.add("location", l);
        return null;
    }

    // ---- orders ----

    JsonObject findOrder(String id) {
        return byId(list("orders"), id);
    }

    int state(JsonObject o) {
        String label = str(o, "status");
        if ("已评价".equals(label)) return 13;
        for (Map.Entry<Integer, String> e : STATUS.entrySet()) if (e.getValue().equals(label)) return e.getKey();
        return 99;
    }

    static int type(JsonObject o) {
        for (int i = 1; i < TYPES.length; i++) if (TYPES[i].equals(str(o, "type"))) return i;
        return -1;
    }

    static JsonObject block(JsonObject o) {
        if (!o.has("contentJson") || !o.get("contentJson").isJsonObject()) o.add("contentJson", new JsonObject());
        JsonObject content = o.getAsJsonObject("contentJson");
        String name = BLOCKS[Math.max(0, type(o))];
        if (!content.has(name)) content.add(name, new JsonObject());
        return content.getAsJsonObject(name);
    }

    /** The caller's order named by parameter k, refused when missing or someone else's. */
    JsonObject myOrder(Call c, String k) {
        JsonObject o = findOrder(c.str(k));
        if (o == null) throw new Refused("订单不存在");
        if (integer(o, "workerId") != c.userId()) throw new Refused("这不是你的订单");
        return o;
    }

    void expect(JsonObject o, int... states) {
        int st = state(o);
        for (int s : states) if (s == st) return;
        throw new Refused("订单状态已变化，请刷新后重试");
    }

    static void expectType(JsonObject o, int... types) {
        for (int t : types) if (t == type(o)) return;
        throw new Refused("该类型订单不支持此操作");
    }

    /** Moves the order to state n with a progress message; finishing awards the order points. */
    void progress(JsonObject o, int n) {
        o.addProperty("status", STATUS.get(n));
        o.addProperty("updateTime", now());
        message(integer(o, "workerId"), o, "订单进度提醒", "工单" + str(o, "number") + "：" + STATUS.get(n));
        if (n == 13) {
            JsonObject u = userById(str(o, "workerId"));
            boolean first = true;
            for (JsonObject r : objects(list("pointsRecords"))) if (integer(r, "userId") == integer(u, "id") && "FIRST_ORDER".equals(str(r, "origin"))) first = false;
            record(u, first ? "FIRST_ORDER" : "ORDER", "工单完成奖励", data.get("orderPoints").getAsInt(), "", str(o, "number"), str(o, "personName"));
        }
    }

    void advancePaid(JsonObject o) {
        if (o.has("paid") && o.get("paid").getAsBoolean() && state(o) == 10) {
            int t = type(o);
            if (t == 1 || t == 6) progress(o, 13);
            else if (t >= 2 && t <= 4) progress(o, 11);
            else if (t == 5) progress(o, 7);
        }
    }

    static boolean pending(JsonObject o) {
        return o.has("transfer") && o.get("transfer").getAsBoolean();
    }

    static int transferTo(JsonObject o) {
        return pending(o) ? integer(o.getAsJsonObject("transferInfo"), "toUserId") : -1;
    }

    static double distance(JsonObject o, double lat, double lon) {
        if (lat == 0 && lon == 0) return 0;
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(o.get("lat").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(o.get("lon").getAsDouble() - lon);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    static JsonObject row(JsonObject o, double lat, double lon) {
        JsonObject r = o.deepCopy();
        block(r);
        r.addProperty("distance", Math.round(distance(o, lat, lon)));
        r.addProperty("transfer", pending(o));
        return r;
    }

    private Object poolQuery(Call c) {
        double lat = parseDouble(c.cond("lat")), lon = parseDouble(c.cond("lon"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : objects(list("orders"))) if (state(o) == 1) rows.add(row(o, lat, lon));
        if ("1".equals(c.cond("orderBy"))) rows.sort(Comparator.comparingLong(r -> r.get("distance").getAsLong()));
        else rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("createTime").getAsLong()).reversed());
        return page(c, rows);
    }

    static double parseDouble(String v) {
        try {
            return v == null || v.isBlank() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object grab(Call c) {
        if (!DEPOSIT_PAID.equals(str(c.user, "depositState"))) throw new Refused("你还没有缴纳保证金，还不能抢单");
        JsonObject o = findOrder(c.str("id"));
        if (o == null) throw new Refused("订单不存在");
        if (state(o) != 1) {
            c.message = "手慢了，订单已被抢";
            return false;
        }
        o.addProperty("workerId", c.userId());
        o.addProperty("grabTime", now());
        progress(o, type(o) >= 5 ? 6 : 2);
        c.message = "抢单成功";
        return true;
    }

    private Object poolDetail(Call c) {
        JsonObject o = findOrder(c.str("id"));
        if (o == null) throw new Refused("订单不存在");
        return row(o, c.dbl("lat"), c.dbl("lon"));
    }

    private Object orderQuery(Call c) {
        String status = c.cond("status"), type = c.cond("type"), keyword = c.cond("keyword");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : objects(list("orders"))) {
            if (integer(o, "workerId") != c.userId() && transferTo(o) != c.userId()) continue;
            if (type != null && !type.isBlank() && !type.equals(str(o, "type"))) continue;
            if (!inTab(status, o)) continue;
            if (keyword != null && !keyword.isBlank() && !(str(o, "number") + str(o, "personName") + str(o, "phone")).contains(keyword)) continue;
            rows.add(row(o, 0, 0));
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("createTime").getAsLong()).reversed());
        return page(c, rows);
    }

    private boolean inTab(String tab, JsonObject o) {
        int st = state(o);
        if (tab == null || tab.isBlank() || tab.equals("all") || tab.equals("allOrder")) return true;
        if (tab.equals("serviceLimit")) return st >= 2 && st <= 9 || st == 11;
        if (tab.equals("costLimit")) return st == 10;
        if (tab.equals("finishLimit")) return st == 13 || st == 30;
        return tab.equals(str(o, "status")) || tab.equals(String.valueOf(st));
    }

    private Object orderDetail(Call c) {
        JsonObject o = findOrder(c.str("id"));
        if (o == null) throw new Refused("订单不存在");
        if (integer(o, "workerId") != c.userId() && transferTo(o) != c.userId()) throw new Refused("无权查看该订单");
        return row(o, 0, 0);
    }

    private Object transferDetail(Call c) {
        JsonObject o = findOrder(c.str("orderId"));
        if (o == null) throw new Refused("订单不存在");
        if (pending(o) && (transferTo(o) == c.userId() || integer(o, "workerId") == c.userId())) return row(o, 0, 0);
        String result = str(o, "transferResult");
        throw new Refused("accepted".equals(result) ? "流转订单已接受" : "refused".equals(result) ? "流转订单已被拒绝"
                : "canceled".equals(result) ? "流转订单已取消" : "流转订单不存在");
    }

    private Object step(Call c, String key, int from, int to, int... types) {
        JsonObject o = myOrder(c, key);
        expectType(o, types);
        expect(o, from);
        progress(o, to);
        return null;
    }

    private Object appoint(Call c) {
        JsonObject o = myOrder(c, "id");
        expectType(o, 1, 2, 3, 4);
        expect(o, 2);
        if (pending(o)) throw new Refused("订单流转中，不能预约");
        if (c.num("appointTime") <= 0) throw new Refused("请选择预约时间");
        o.addProperty("appointTime", String.valueOf(c.num("appointTime")));
        progress(o, 3);
        c.message = "预约成功";
        return null;
    }

    private Object changeAppoint(Call c) {
        JsonObject o = myOrder(c, "id");
        expect(o, 3);
        if (c.num("appointTime") <= 0) throw new Refused("请选择预约时间");
        o.addProperty("appointTime", String.valueOf(c.num("appointTime")));
        message(integer(o, "workerId"), o, "订单进度提醒", "工单" + str(o, "number") + "：预约时间已修改");
        c.message = "修改成功";
        return null;
    }

    private Object startService(Call c) {
        JsonObject o = myOrder(c, "id");
        expectType(o, 2, 3, 4);
        expect(o, 11);
        block(o).add("startServicePhoto", c.arr("photo"));
        progress(o, 7);
        return null;
    }

    private Object finish(Call c) {
        JsonObject o = myOrder(c, "id");
        expectType(o, 1, 2, 3, 4);
        expect(o, 7);
        if (type(o) == 1) {
            progress(o, 10);
        } else {
            block(o).add("finishServicePhoto", c.arr("photo"));
            progress(o, 13);
        }
        return null;
    }

    private Object costs(Call c, boolean add) {
        JsonObject o = myOrder(c, "orderId");
        int t = type(o);
        expectType(o, 1, 2, 3, 4);
        if (add) expect(o, t == 1 ? 5 : 6);
        else expect(o, 7, 10);
        JsonArray rows = new JsonArray();
        for (JsonElement e : c.arr("goodsCostList")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject g = byId(list("goods"), str(item, "goodId"));
            if (g == null) throw new Refused("服务项目不存在");
            rows.add(costRow(str(g, "id"), str(g, "goodsName"), integer(g, "price"), integer(item, "amount"), t == 2 ? "维修项目费" : "项目服务费", str(g, "pictureUrl"), false));
        }
        for (JsonElement e : c.arr("materialCostList")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject m = byId(list("materials"), str(item, "materialId"));
            if (m == null) throw new Refused("材料不存在");
            rows.add(costRow(str(m, "id"), str(m, "name"), integer(m, "price"), integer(item, "amount"), "材料费", str(m, "photo"), false));
        }
        for (JsonElement e : c.arr("customCostList")) {
            JsonObject item = e.getAsJsonObject();
            rows.add(costRow(null, str(item, "name"), integer(item, "price"), 1, str(item, "type"), null, true));
        }
        JsonObject power = c.obj("powerGuaranteeCost");
        if (power != null) {
            JsonObject p = null;
            for (JsonObject x : objects(list("powerGoods"))) if (x.get("equipmentType").getAsString().equals(str(power, "equipment"))) p = x;
            if (p == null || integer(power, "serviceDuration") <= 0) throw new Refused("请选择保电设备和服务时长");
            rows.add(costRow(null, str(power, "equipment") + "台班费", integer(p, "oneShiftCosts"), 1, "服务费", null, false));
            rows.add(costRow(null, str(power, "equipment"), integer(p, "durationCosts"), integer(power, "serviceDuration"), "服务费", null, false));
            JsonObject b = block(o);
            b.addProperty("equipment", str(power, "equipment"));
            b.addProperty("serviceDuration", integer(power, "serviceDuration"));
            b.addProperty("serviceTime", (long) parseDouble(str(power, "serviceTime")));
        }
        if (rows.size() == 0) throw new Refused("请选择费用");
        long total = 0;
        for (JsonObject r : objects(rows)) total += (long) integer(r, "price") * integer(r, "amount");
        o.add("costList", rows);
        o.addProperty("totalAmount", String.valueOf(total));
        if (c.has("customMemberNo")) o.addProperty("customMemberNo", c.str("customMemberNo"));
        if (add) progress(o, t == 1 ? 7 : 10);
        c.message = add ? "费用已提交" : "费用已修改";
        return null;
    }

    static JsonObject costRow(String id, String name, int price, int amount, String type, String photo, boolean custom) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("costId", id);
        r.addProperty("name", name);
        r.addProperty("price", price);
        r.addProperty("amount", amount);
        r.addProperty("type", type);
        r.addProperty("photo", photo);
        r.addProperty("isCustom", custom);
        return r;
    }

    private Object isPay(Call c) {
        JsonObject o = myOrder(c, "id");
        advancePaid(o);
        return o.has("paid") && o.get("paid").getAsBoolean();
    }

    private Object nativePay(Call c) {
        JsonObject o = myOrder(c, "id");
        expect(o, 10);
        // The URL is built here from the order id and amount, rather than returned by a WeChat Pay
        // Native order call.
        return "weixin://wxpay/bizpayurl?pr=" + str(o, "id") + "_" + str(o, "totalAmount");
    }

    private Object pay(Call c) {
        JsonObject o = myOrder(c, "id");
        expect(o, 10);
        return wxPay("ORDER" + str(o, "id"), integer(o, "totalAmount"));
    }

    /** WeChat Pay parameters for a prepay; the payment never completes here. */
    private JsonObject wxPay(String tradeNo, int amount) {
        JsonObject r = new JsonObject();
        long ts = now() / 1000;
        String nonce = Long.toHexString(s.random.nextLong());
        r.addProperty("appId", data.get("wxAppId").getAsString());
        r.addProperty("partnerId", data.get("wxPartnerId").getAsString());
        r.addProperty("prepayId", "wx" + ts + tradeNo);
        r.addProperty("nonceStr", nonce);
        r.addProperty("package", "Sign=WXPay");
        r.addProperty("timeStamp", String.valueOf(ts));
        // This sign is the upper-case hex hashCode of trade number, amount, nonce and timestamp,
        // not a WeChat Pay signature over the parameters.
        r.addProperty("sign", Integer.toHexString((tradeNo + amount + nonce + ts).hashCode()).toUpperCase());
        return r;
    }

    private Object cancel(Call c, int... types) {
        JsonObject o = myOrder(c, "orderId");
        expectType(o, types);
        expect(o, 6);
        o.addProperty("cancelReason", c.str("cancelReason"));
        progress(o, 30);
        c.message = "订单已取消";
        return null;
    }

    private Object annual(Call c, int from, int to) {
        JsonObject o = myOrder(c, "orderId");
        expectType(o, 5);
        expect(o, from);
        int capacity = (int) c.num("transformerCapacity");
        String life = c.str("transformerLifeType");
        if (capacity <= 0 || life == null) throw new Refused("请填写变压器容量和年限");
        JsonObject b = block(o);
        b.addProperty("transformerCapacity", capacity);
        b.addProperty("transformerLifeType", life);
        if (c.has("customMember")) b.addProperty("customMember", c.str("customMember"));
        o.addProperty("payWay", (int) c.num("payWay"));
        int unit = data.getAsJsonObject("annualPrices").get("type" + (Integer.parseInt(life) + 1)).getAsInt();
        o.addProperty("totalAmount", c.has("totalAmount") ? c.str("totalAmount") : String.valueOf((long) unit * capacity));
        JsonArray bill = new JsonArray();
        bill.add(costRow(null, "年度代运维服务费", unit, capacity, "服务费", null, false));
        o.add("costList", bill);
        if (from != to) progress(o, to);
        c.message = from != to ? "提交成功" : "费用已修改";
        return null;
    }

    private Object offlinePay(Call c) {
        JsonObject o = myOrder(c, "orderId");
        expectType(o, 5);
        expect(o, 10);
        JsonArray photos = c.arr("payPhotos");
        if (photos.size() == 0) throw new Refused("请上传付款凭证");
        o.add("payOfflinePhoto", photos.deepCopy());
        block(o).add("payPhotos", photos);
        progress(o, 7);
        c.message = "凭证已上传";
        return null;
    }

    private Object reportAdd(Call c) {
        JsonObject o = myOrder(c, "orderId");
        expectType(o, 5);
        expect(o, 7);
        if (c.str("path") == null) throw new Refused("请上传报告");
        JsonObject r = new JsonObject();
        r.addProperty("name", c.str("name"));
        r.addProperty("path", c.str("path"));
        r.addProperty("createTime", now());
        if (!o.has("reports")) o.add("reports", new JsonArray());
        o.getAsJsonArray("reports").add(r);
        message(integer(o, "workerId"), o, "订单进度提醒", "工单" + str(o, "number") + "：已上传运维记录" + c.str("name"));
        c.message = "上传成功";
        return null;
    }

    private Object leaseInvest(Call c) {
        JsonObject o = myOrder(c, "orderId");
        expectType(o, 6);
        expect(o, 6);
        if (c.num("months") <= 0 || c.str("ammeterUse") == null) throw new Refused("请选择电表用途和租赁月数");
        JsonObject b = block(o);
        b.addProperty("ammeterUse", c.str("ammeterUse"));
        b.addProperty("months", (int) c.num("months"));
        progress(o, 8);
        return null;
    }

    private Object leaseInstall(Call c) {
        JsonObject o = myOrder(c, "orderId");
        expectType(o, 6);
        expect(o, 8);
        JsonObject meter = byId(list("ammeters"), c.str("ammeterId"));
        if (meter == null || !"空闲".equals(str(meter, "status"))) throw new Refused("电表不可用");
        if (c.dbl("startKwh") == 0) throw new Refused("请填写起始读数");
        meter.addProperty("status", "使用中");
        o.addProperty("ammeterId", str(meter, "id"));
        JsonObject b = block(o);
        b.addProperty("ammeterName", str(meter, "name"));
        b.addProperty("startKwh", c.str("startKwh"));
        b.addProperty("startTime", now());
        b.add("installLivePhoto", c.arr("photos"));
        progress(o, 9);
        return null;
    }

    private Object leaseDismantle(Call c) {
        JsonObject o = myOrder(c, "orderId");
        expectType(o, 6);
        expect(o, 9);
        JsonObject b = block(o);
        double used = c.dbl("stopKwh") - parseDouble(str(b, "startKwh"));
        if (c.str("stopKwh") == null || used < 0) throw new Refused("结束读数不能小于起始读数");
        JsonObject meter = byId(list("ammeters"), str(o, "ammeterId"));
        if (meter != null) meter.addProperty("status", "空闲");
        b.addProperty("stopKwh", c.str("stopKwh"));
        b.addProperty("stopTime", now());
        b.add("dismantleLivePhoto", c.arr("photos"));
        JsonObject prices = data.getAsJsonObject("leasePrices");
        JsonArray rows = new JsonArray();
        rows.add(costRow(null, "电表租金", prices.get("monthlyRent").getAsInt(), integer(b, "months"), "服务费", null, false));
        rows.add(costRow(null, "电费", prices.get("kwhPrice").getAsInt(), (int) Math.round(used), "服务费", null, false));
        long total = 0;
        for (JsonObject r : objects(rows)) total += (long) integer(r, "price") * integer(r, "amount");
        o.add("costList", rows);
        o.addProperty("totalAmount", String.valueOf(total));
        progress(o, 10);
        return null;
    }

    // ---- transfer and messages ----

    private Object searchUser(Call c) {
        String q = c.str("nameOrPhone");
        JsonArray r = new JsonArray();
        for (JsonObject u : objects(list("electricians"))) {
            if (u.get("normalUser").getAsBoolean() || integer(u, "id") == c.userId()) continue;
            if (q != null && !q.isBlank() && (str(u, "nickName").contains(q) || str(u, "phone").contains(q))) r.add(userInfo(u));
        }
        return r;
    }

    private Object transfer(Call c) {
        JsonObject o = myOrder(c, "orderId");
        expectType(o, 1, 2, 3, 4);
        expect(o, 2);
        if (pending(o)) throw new Refused("订单已在流转中");
        JsonObject to = userById(c.str("acceptId"));
        if (to == null || integer(to, "id") == c.userId() || to.get("normalUser").getAsBoolean()) throw new Refused("请选择其他电工");
        JsonObject info = new JsonObject();
        info.addProperty("fromUserId", c.userId());
        info.addProperty("toUserId", integer(to, "id"));
        info.addProperty("fromPhone", str(c.user, "phone"));
        info.addProperty("toPhone", str(to, "phone"));
        info.addProperty("fromNickname", str(c.user, "nickName"));
        info.addProperty("toNickname", str(to, "nickName"));
        info.addProperty("transferStatus", "流转中");
        o.addProperty("transfer", true);
        o.add("transferInfo", info);
        o.remove("transferResult");
        message(integer(to, "id"), o, "流转订单提醒", str(c.user, "nickName") + "向你流转了工单" + str(o, "number"));
        c.message = "已流转，等待对方接受";
        return null;
    }

    /** Ends a pending transfer: "canceled" by the sender, "refused" or "accepted" by the receiver. */
    private Object transferEnd(Call c, String result) {
        JsonObject o = findOrder(c.str("orderId"));
        if (o == null || !pending(o)) throw new Refused("流转已结束");
        JsonObject info = o.getAsJsonObject("transferInfo");
        int from = integer(info, "fromUserId"), to = integer(info, "toUserId");
        if (c.userId() != (result.equals("canceled") ? from : to)) throw new Refused("无权操作该流转");
        o.addProperty("transfer", false);
        o.remove("transferInfo");
        o.addProperty("transferResult", result);
        String number = str(o, "number");
        if (result.equals("canceled")) {
            message(to, o, "流转订单取消提醒", str(c.user, "nickName") + "取消了工单" + number + "的流转");
            c.message = "已取消流转";
        } else if (result.equals("refused")) {
            message(from, o, "流转订单被拒绝", str(c.user, "nickName") + "拒绝了工单" + number + "的流转");
            c.message = "已拒绝流转";
        } else {
            o.addProperty("workerId", to);
            message(from, o, "流转订单被接受", str(c.user, "nickName") + "接受了工单" + number + "的流转");
            c.message = "已接受流转";
        }
        return null;
    }

    private Object messages(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : objects(list("messages"))) if (mine(c, m)) rows.add(0, m);
        return page(c, rows);
    }

    // ---- goods and materials ----

    private Object workerGoods(Call c) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject g : objects(list("goods"))) {
            if (!str(g, "orderType").equals(c.str("type"))) continue;
            JsonObject r = g.deepCopy();
            r.remove("orderType");
            groups.computeIfAbsent(str(g, "categoryName"), k -> new JsonArray()).add(r);
        }
        return groups;
    }

    private Object workerMaterial(Call c) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject m : objects(materialRows(c.user, false, null))) {
            groups.computeIfAbsent(str(m, "type"), k -> new JsonArray()).add(m);
        }
        return groups;
    }

    /** The material catalogue with num = the quantity the user holds; held only: just those held; with a warehouse id: just what it holds. */
    private JsonArray materialRows(JsonObject u, boolean heldOnly, String warehouseId) {
        JsonArray r = new JsonArray();
        JsonObject warehouse = warehouseId == null ? null : byId(list("warehouses"), warehouseId);
        for (JsonObject m : objects(list("materials"))) {
            int held = held(u, str(m, "id"));
            if (heldOnly && held <= 0) continue;
            if (warehouseId != null && (warehouse == null || !warehouse.getAsJsonArray("materials").contains(m.get("id")))) continue;
            JsonObject row = m.deepCopy();
            row.addProperty("num", held);
            r.add(row);
        }
        return r;
    }

    static int held(JsonObject u, String materialId) {
        JsonObject h = u.getAsJsonObject("materialsHeld");
        return h != null && h.has(materialId) ? h.get(materialId).getAsInt() : 0;
    }

    /** The quantity of the material in the user's returns awaiting review. */
    private int pendingReturns(JsonObject u, String materialId) {
        int n = 0;
        for (JsonObject r : objects(list("materialRecords"))) {
            if (!"revert".equals(str(r, "kind")) || integer(r, "state") != 0 || integer(r, "userId") != integer(u, "id")) continue;
            for (JsonObject l : objects(r.getAsJsonArray("lines"))) if (materialId.equals(str(l, "materialId"))) n += integer(l, "num");
        }
        return n;
    }

    static void hold(JsonObject u, String materialId, int delta) {
        if (!u.has("materialsHeld")) u.add("materialsHeld", new JsonObject());
        u.getAsJsonObject("materialsHeld").addProperty(materialId, Math.max(0, held(u, materialId) + delta));
    }

    private JsonObject newRecord(Call c, String kind, String prefix) {
        int id = nextId();
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(id));
        r.addProperty("kind", kind);
        r.addProperty("code", prefix + today() + id);
        r.addProperty("userId", String.valueOf(c.userId()));
        r.addProperty("userName", c.has("userName") ? c.str("userName") : str(c.user, "nickName"));
        r.addProperty("organId", str(c.user, "serverOrganId"));
        r.addProperty("organName", str(c.user, "serverOrganName"));
        r.addProperty("state", 0);
        r.addProperty("stateStr", "待审核");
        r.addProperty("rejectReason", "");
        r.addProperty("common", c.str("common"));
        r.addProperty("createTime", now());
        return r;
    }

    static JsonObject line(JsonObject m, int num) {
        JsonObject l = new JsonObject();
        l.addProperty("materialId", str(m, "id"));
        l.addProperty("name", str(m, "name"));
        l.addProperty("type", str(m, "type"));
        l.addProperty("brand", str(m, "brand"));
        l.addProperty("num", String.valueOf(num));
        l.addProperty("photo", str(m, "photo"));
        return l;
    }

    private Object materialRecord(Call c, String kind) {
        JsonArray lines = new JsonArray();
        int total = 0;
        for (JsonElement e : c.arr("materials")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject m = byId(list("materials"), str(item, "id"));
            int num = integer(item, "num");
            if (m == null || num <= 0) continue;
            if (kind.equals("revert") && num > held(c.user, str(m, "id")) - pendingReturns(c.user, str(m, "id"))) throw new Refused("退回数量超过持有数量");
            lines.add(line(m, num));
            total += num;
        }
        if (lines.size() == 0) throw new Refused("请选择物料");
        JsonObject r = newRecord(c, kind, kind.equals("apply") ? "LY" : "TH");
        r.addProperty("num", String.valueOf(total));
        r.addProperty("materialNum", String.valueOf(total));
        r.add("lines", lines);
        list("materialRecords").add(r);
        c.message = "提交成功，请等待审核";
        return null;
    }

    private Object materialPage(Call c, String kind) {
        String state = c.cond("state");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : objects(list("materialRecords"))) {
            if (!kind.equals(str(r, "kind")) || !mine(c, r)) continue;
            if (state != null && !state.isBlank() && !state.equals(str(r, "state"))) continue;
            JsonObject row = r.deepCopy();
            row.remove("lines");
            row.remove("orderIds");
            rows.add(0, row);
        }
        return page(c, rows);
    }

    private JsonObject myRecord(Call c, String id) {
        JsonObject r = byId(list("materialRecords"), id);
        if (r == null || !mine(c, r)) throw new Refused("记录不存在");
        return r;
    }

    void decideMaterialRecord(JsonObject r, boolean ok, String reason) {
        if (integer(r, "state") != 0) throw new IllegalStateException("record already decided: " + str(r, "id"));
        JsonObject u = userById(str(r, "userId"));
        String kind = str(r, "kind");
        if (ok && kind.equals("revert")) {
            for (JsonObject l : objects(r.getAsJsonArray("lines"))) {
                if (integer(l, "num") > held(u, str(l, "materialId"))) throw new IllegalStateException("return exceeds holdings: " + str(r, "id"));
            }
        }
        r.addProperty("state", ok ? 1 : 2);
        r.addProperty("stateStr", ok ? "已通过" : "已驳回");
        r.addProperty("rejectReason", ok ? "" : reason);
        if (ok) {
            for (JsonObject l : objects(r.getAsJsonArray("lines"))) hold(u, str(l, "materialId"), (kind.equals("apply") ? 1 : -1) * integer(l, "num"));
        } else if (kind.equals("writeOff")) {
            for (JsonElement id : r.getAsJsonArray("orderIds")) findOrder(id.getAsString()).addProperty("checkedFlag", 0);
        }
    }

    private Object writeOffOrders(Call c) {
        String type = c.cond("orderType"), state = c.cond("orderState");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : objects(list("orders"))) {
            if (integer(o, "workerId") != c.userId() || state(o) != 13) continue;
            if (type != null && !type.isBlank() && !type.equals(str(o, "type"))) continue;
            if (state != null && !state.isBlank() && integer(o, "checkedFlag") != Integer.parseInt(state)) continue;
            rows.add(0, writeOffRow(o));
        }
        return page(c, rows);
    }

    private JsonObject writeOffRow(JsonObject o) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "number", "status", "type", "personName", "phone", "city", "district", "detailAddress", "workerId", "appointTime", "createTime"}) {
            r.add(k, o.get(k).deepCopy());
        }
        r.addProperty("workerName", str(userById(str(o, "workerId")), "nickName"));
        r.addProperty("checkedFlag", integer(o, "checkedFlag"));
        return r;
    }

    private JsonArray writeOffOrderIds(Call c) {
        JsonArray ids = c.arr("orderIds");
        if (ids.size() == 0 && c.obj("conditions") != null && c.obj("conditions").has("orderIds")) ids = c.obj("conditions").getAsJsonArray("orderIds");
        return ids;
    }

    /** The "材料费" cost lines of the orders, summed per material. */
    private JsonArray usedMaterials(JsonArray orderIds) {
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (JsonElement id : orderIds) {
            JsonObject o = findOrder(id.getAsString());
            if (o == null || !o.has("costList")) continue;
            for (JsonObject r : objects(o.getAsJsonArray("costList"))) {
                if ("材料费".equals(str(r, "type")) && str(r, "costId") != null) sums.merge(str(r, "costId"), integer(r, "amount"), Integer::sum);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : sums.entrySet()) list.add(line(byId(list("materials"), e.getKey()), e.getValue()));
        return list;
    }

    private Object writeOff(Call c) {
        JsonArray ids = writeOffOrderIds(c);
        if (ids.size() == 0) throw new Refused("请选择工单");
        for (JsonElement id : ids) {
            JsonObject o = findOrder(id.getAsString());
            if (o == null || integer(o, "workerId") != c.userId() || state(o) != 13) throw new Refused("工单不可核销");
            if (integer(o, "checkedFlag") == 1) throw new Refused("工单已核销");
        }
        JsonArray lines = usedMaterials(ids);
        int total = 0;
        for (JsonObject l : objects(lines)) total += integer(l, "num");
        JsonObject r = newRecord(c, "writeOff", "HX");
        r.addProperty("num", String.valueOf(total));
        r.addProperty("materialNum", String.valueOf(total));
        r.add("lines", lines);
        r.add("orderIds", ids.deepCopy());
        list("materialRecords").add(r);
        for (JsonElement id : ids) findOrder(id.getAsString()).addProperty("checkedFlag", 1);
        c.message = "核销已提交，请等待审核";
        return null;
    }

    private Object writeOffInfo(Call c) {
        JsonObject r = myRecord(c, c.str("writeOffId"));
        JsonObject res = new JsonObject();
        res.add("materialList", r.get("lines").deepCopy());
        JsonArray orders = new JsonArray();
        for (JsonElement id : r.getAsJsonArray("orderIds")) orders.add(row(findOrder(id.getAsString()), 0, 0));
        res.add("orderList", orders);
        return res;
    }

    // ---- points ----

    private List<JsonObject> electricians() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject u : objects(list("electricians"))) if (!u.get("normalUser").getAsBoolean()) l.add(u);
        return l;
    }

    /** Promotion points: registrations brought in and orders (the promotion page's 注册 and 下单). */
    static boolean promotion(String origin) {
        return "REGISTER".equals(origin) || "ORDER".equals(origin) || "FIRST_ORDER".equals(origin);
    }

    private Object myRank(Call c) {
        JsonObject u = c.user;
        String area = c.num("cityLevel") == 2 ? "county" : "city";
        int rank = 1;
        for (JsonObject x : electricians()) if (String.valueOf(str(x, area)).equals(str(u, area)) && integer(x, "integral") > integer(u, "integral")) rank++;
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        int increment = 0;
        Map<String, JsonObject> origins = new LinkedHashMap<>();
        for (JsonObject r : objects(list("pointsRecords"))) {
            if (!mine(c, r) || !promotion(str(r, "origin")) || r.get("createTime").getAsLong() < month.getTimeInMillis()) continue;
            increment += integer(r, "integral");
            JsonObject o = origins.computeIfAbsent(str(r, "origin"), k -> {
                JsonObject n = new JsonObject();
                n.addProperty("origin", k);
                n.addProperty("integral", 0);
                n.addProperty("count", 0);
                return n;
            });
            o.addProperty("integral", integer(o, "integral") + integer(r, "integral"));
            o.addProperty("count", integer(o, "count") + 1);
        }
        JsonObject r = new JsonObject();
        boolean worker = !u.get("normalUser").getAsBoolean();
        r.addProperty("rank", worker ? rank : 0);
        r.addProperty("city", str(u, "city"));
        r.addProperty("county", str(u, "county"));
        r.addProperty("integral", integer(u, "integral"));
        r.addProperty("increment", String.valueOf(increment));
        r.addProperty("showRank", worker);
        JsonArray list = new JsonArray();
        origins.values().forEach(list::add);
        r.add("list", list);
        return r;
    }

    private Object rankList(Call c) {
        String area = "2".equals(c.cond("cityLevel")) ? "county" : "city";
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject x : electricians()) if (String.valueOf(str(x, area)).equals(str(c.user, area))) users.add(x);
        users.sort(Comparator.comparingInt((JsonObject x) -> integer(x, "integral")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : users) {
            JsonObject r = new JsonObject();
            r.addProperty("rank", rows.size() + 1);
            r.addProperty("name", str(x, "nickName"));
            r.addProperty("integral", integer(x, "integral"));
            rows.add(r);
        }
        return page(c, rows);
    }

    private Object saveAddress(Call c, boolean update) {
        JsonObject a;
        if (update) {
            a = byId(list("addresses"), c.str("id"));
            if (a == null || !mine(c, a)) throw new Refused("地址不存在");
        } else {
            a = new JsonObject();
            a.addProperty("id", String.valueOf(nextId()));
            a.addProperty("userId", c.userId());
            list("addresses").add(a);
        }
        for (String k : new String[]{"name", "phone", "area", "detailAddress"}) a.addProperty(k, c.str(k));
        boolean def = "true".equals(c.str("defaultFlag")) || "1".equals(c.str("defaultFlag"));
        if (def) for (JsonObject x : objects(list("addresses"))) if (mine(c, x)) x.addProperty("defaultFlag", false);
        a.addProperty("defaultFlag", def);
        c.message = "保存成功";
        return a.deepCopy();
    }

    private Object exchange(Call c) {
        JsonObject g = byId(list("pointsGoods"), c.str("goodsId"));
        if (g == null) throw new Refused("商品不存在");
        if (integer(g, "stock") <= 0) throw new Refused("商品已兑完");
        JsonObject addr = byId(list("addresses"), c.str("addrId"));
        if (addr == null || !mine(c, addr)) throw new Refused("请选择收货地址");
        int need = integer(g, "integral");
        if (integer(c.user, "integral") < need) throw new Refused("积分不足");
        g.addProperty("stock", integer(g, "stock") - 1);
        g.addProperty("sales", integer(g, "sales") + 1);
        int id = nextId();
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("orderNo", "JF" + today() + id);
        o.addProperty("userId", c.userId());
        o.addProperty("status", "WAIT_DELIVER");
        o.addProperty("payIntegral", String.valueOf(need));
        o.addProperty("needIntegral", String.valueOf(need));
        o.addProperty("goodsId", str(g, "id"));
        o.addProperty("goodsName", str(g, "name"));
        o.addProperty("pictureUrl", str(g, "pictureUrl"));
        o.addProperty("description", str(g, "description"));
        o.addProperty("recipients", str(addr, "name"));
        o.addProperty("recipientsMobile", str(addr, "phone"));
        o.addProperty("recipientsAddress", str(addr, "area") + str(addr, "detailAddress"));
        o.addProperty("deliverNo", "");
        o.addProperty("createTime", time(now()));
        o.addProperty("updateTime", time(now()));
        list("pointsOrders").add(o);
        record(c.user, "EXCHANGE", "积分兑换", -need, "兑换" + str(g, "name"), str(o, "orderNo"), "");
        c.message = "兑换成功";
        JsonObject r = new JsonObject();
        r.addProperty("orderNo", str(o, "orderNo"));
        r.addProperty("orderId", str(o, "id"));
        return r;
    }

    private Object exchangeOrders(Call c) {
        String status = c.cond("status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : objects(list("pointsOrders"))) {
            if (mine(c, o) && (status == null || status.isBlank() || status.equals(str(o, "status")))) rows.add(0, o);
        }
        return page(c, rows);
    }

    private JsonObject myPointsOrder(Call c) {
        JsonObject o = byId(list("pointsOrders"), c.str("orderId"));
        if (o == null || !mine(c, o)) throw new Refused("订单不存在");
        return o;
    }

    private Object cancelPointsOrder(Call c) {
        JsonObject o = myPointsOrder(c);
        if (!"WAIT_DELIVER".equals(str(o, "status"))) throw new Refused("订单已发货，不能取消");
        o.addProperty("status", "CANCEL");
        o.addProperty("updateTime", time(now()));
        JsonObject g = byId(list("pointsGoods"), str(o, "goodsId"));
        if (g != null) {
            g.addProperty("stock", integer(g, "stock") + 1);
            g.addProperty("sales", Math.max(0, integer(g, "sales") - 1));
        }
        record(c.user, "EXCHANGE", "取消兑换", integer(o, "payIntegral"), "取消兑换" + str(o, "goodsName") + "，积分退回", str(o, "orderNo"), "");
        c.message = "订单已取消，积分已退回";
        return null;
    }

    private Object finishPointsOrder(Call c) {
        JsonObject o = myPointsOrder(c);
        if (!"DELIVER".equals(str(o, "status"))) throw new Refused("订单未发货");
        o.addProperty("status", "FINISH");
        o.addProperty("updateTime", time(now()));
        c.message = "已确认收货";
        return null;
    }

    private Object pointsRecords(Call c) {
        String type = c.cond("type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : objects(list("pointsRecords"))) {
            if (!mine(c, r)) continue;
            String origin = str(r, "origin");
            int v = integer(r, "integral");
            boolean ok;
            switch (type == null ? "" : type) {
                case "1": ok = v > 0; break;
                case "2": case "INTEGRAL_REGISTER": ok = "REGISTER".equals(origin); break;
                case "3": case "INTEGRAL_SERVICE": ok = "ORDER".equals(origin) || "FIRST_ORDER".equals(origin); break;
                case "4": case "EXCHANGE": ok = "EXCHANGE".equals(origin); break;
                case "ACTIVITY": ok = "ACTIVITY".equals(origin); break;
                case "5": ok = promotion(origin); break;
                default: ok = true;
            }
            if (ok) rows.add(0, r);
        }
        return page(c, rows);
    }

    private Object shareInfo(Call c) {
        JsonObject r = data.getAsJsonObject("share").deepCopy();
        r.addProperty("miniPath", str(r, "miniPath") + "?inviter=" + c.userId());
        return r;
    }

    /** A poster image (PNG, Base64 without a data: prefix) drawn from the caller's invitation path. */
    private Object shareQrCode(Call c) throws IOException {
        int n = 21, scale = 8;
        BufferedImage img = new BufferedImage((n + 2) * scale, (n + 2) * scale, BufferedImage.TYPE_INT_RGB);
        // The pixels are random bits seeded from the hash of the share path plus user id. One user
        // therefore always gets the same image, but it encodes nothing and is not a scannable QR
        // code.
        long seed = (str(data.getAsJsonObject("share"), "miniPath") + c.userId()).hashCode();
        java.util.Random bits = new java.util.Random(seed);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, 0xFFFFFF);
        }
        for (int cy = 0; cy < n; cy++) {
            for (int cx = 0; cx < n; cx++) {
                if (!bits.nextBoolean()) continue;
                for (int y = 0; y < scale; y++) for (int x = 0; x < scale; x++) img.setRGB((cx + 1) * scale + x, (cy + 1) * scale + y, 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Type "1": finished orders in the province; "2": registrations brought in. */
    private int starTotal(JsonObject u, String type) {
        int n = 0;
        if ("2".equals(type)) {
            for (JsonObject r : objects(list("pointsRecords"))) if (integer(r, "userId") == integer(u, "id") && "REGISTER".equals(str(r, "origin"))) n++;
        } else {
            for (JsonObject o : objects(list("orders"))) if (integer(o, "workerId") == integer(u, "id") && state(o) == 13) n++;
        }
        return n;
    }

    private List<JsonObject> starRows(JsonObject me, String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : electricians()) {
            if (!String.valueOf(str(u, "province")).equals(str(me, "province"))) continue;
            int total = starTotal(u, type);
            if (total <= 0) continue;
            JsonObject r = new JsonObject();
            r.addProperty("id", integer(u, "id"));
            r.addProperty("name", str(u, "nickName"));
            r.addProperty("total", total);
            r.addProperty("area", str(u, "city") + str(u, "county"));
            rows.add(r);
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> integer(r, "total")).reversed());
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("rank", i + 1);
        return rows;
    }

    private Object myStarRank(Call c) {
        for (JsonObject r : starRows(c.user, c.str("type"))) if (integer(r, "id") == c.userId()) return integer(r, "rank");
        return 0;
    }

    private Object starRankList(Call c) {
        List<JsonObject> rows = starRows(c.user, c.str("conditions"));
        for (JsonObject r : rows) r.remove("id");
        return page(c, rows);
    }

    // ---- wallet ----

    private Object deposit(Call c) {
        JsonObject u = c.user;
        JsonObject r = new JsonObject();
        r.addProperty("id", integer(u, "id"));
        r.addProperty("userId", str(u, "id"));
        r.addProperty("amount", data.get("depositAmount").getAsInt());
        r.addProperty("state", str(u, "depositState"));
        r.addProperty("tradeNo", str(u, "tradeNo"));
        r.addProperty("payNo", str(u, "payNo"));
        return r;
    }

    private Object payDeposit(Call c) {
        if (DEPOSIT_PAID.equals(str(c.user, "depositState"))) throw new Refused("保证金已缴纳");
        return wxPay("DEPOSIT" + c.userId(), data.get("depositAmount").getAsInt());
    }

    private Object deleteBankCard(Call c) {
        JsonObject card = c.user.getAsJsonObject("bankCard");
        if (card == null || !str(card, "id").equals(c.str("id"))) throw new Refused("银行卡不存在");
        c.user.remove("bankCard");
        c.message = "删除成功";
        return null;
    }

    private Object addBankCard(Call c) {
        String bank = c.str("bankType"), no = c.str("cardNo");
        if (bank == null || bank.isBlank() || no == null || no.isBlank()) throw new Refused("请填写银行和卡号");
        JsonObject card = new JsonObject();
        card.addProperty("id", String.valueOf(nextId()));
        card.addProperty("bankType", bank);
        card.addProperty("cardNo", no);
        c.user.add("bankCard", card);
        c.message = "添加成功";
        return null;
    }
}

/*
 * Request that uploads site photos for the record given by id.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class CommitLivePhotoReq extends AppBaseRequest {

    public String id;
    public ArrayList<String> photo;

}

/*
 * Submits payment proof photos for an order id.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class OrderCommitPayCertificateReq extends AppBaseRequest {

    public String orderId;
    public ArrayList<String> payPhotos;

}

/*
 * Ends a lease service with an order id, photos and a stop kWh reading kept as a string.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class OrderCommitLeaseEndServiceReq extends AppBaseRequest {

    public String orderId;
    public ArrayList<String> photos;
    public String stopKwh;

}

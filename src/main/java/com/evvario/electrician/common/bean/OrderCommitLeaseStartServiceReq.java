/*
 * Starts a lease service with an order id, ammeter id, start kWh reading and photos.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class OrderCommitLeaseStartServiceReq extends AppBaseRequest {

    public String orderId;
    public String ammeterId;
    public String startKwh;
    public ArrayList<String> photos;

}

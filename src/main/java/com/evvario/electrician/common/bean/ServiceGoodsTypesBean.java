/*
 * Service goods category with an id and a category name.
 */
package com.evvario.electrician.common.bean;

public class ServiceGoodsTypesBean {

    public String id;
    public String categoryName;
}

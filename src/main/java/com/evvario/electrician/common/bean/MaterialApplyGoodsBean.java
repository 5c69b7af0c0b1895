/*
 * One goods line of an application: material id, name, type, brand, count text and photo.
 */
package com.evvario.electrician.common.bean;

public class MaterialApplyGoodsBean {
    public String materialId;
    public String name;
    public String type;
    public String brand;
    public String num;
    public String photo;
}

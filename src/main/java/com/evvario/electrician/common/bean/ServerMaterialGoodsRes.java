/*
 * Material goods list returned for a service query.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class ServerMaterialGoodsRes {

    public ArrayList<MaterialGoodsBean> list;
}

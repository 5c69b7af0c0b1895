/*
 * Request naming one write-off by writeOffId to fetch its detail.
 */
package com.evvario.electrician.common.bean;

public class MaterialWriteOffInfoByIdReq extends AppBaseRequest {
    /**
     * conditions : {"writeOffId":"0aabaf67289411ecac7f00163e081da4"}
     */

    public String writeOffId;

}

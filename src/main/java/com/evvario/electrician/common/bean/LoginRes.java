/*
 * Login result type, with String as the result base's type argument.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

public class LoginRes extends BaseSxResult<String> {

}

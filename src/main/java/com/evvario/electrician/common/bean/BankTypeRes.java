/*
 * Result whose payload is a plain list of bank type names.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.util.ArrayList;

public class BankTypeRes extends BaseSxResult<ArrayList<String>> {
}

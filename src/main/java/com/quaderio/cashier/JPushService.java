/*
 * Empty subclass of the JPush JCommonService; it adds no behaviour.
 */
package com.quaderio.cashier;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}

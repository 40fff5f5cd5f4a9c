/*
 * Stand-in for the WeChat SDK's PayResp, which is not available here: the client's answer to a
 * pay request.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}

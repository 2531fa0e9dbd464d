// Stand-in for IWXAPI of the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi), which can't be had.
// Only used as a field type.
package com.tencent.mm.sdk.openapi;

/**
 * Empty here, while the WeChat SDK's IWXAPI declares methods such as registerApp and sendReq.
 */
public interface IWXAPI {
}

package com.huawei.parentcontrol.utils.resource;

import com.huawei.parentcontrol.utils.intent.SafeResource;

/**
 * Another name of SafeResource.
 */
public class ResourceUtils extends SafeResource {
}

package com.huawei.phoneservice.feedbackcommon.entity;

/**
 * 空实体类
 */
public class PlaceholderEntity {
}

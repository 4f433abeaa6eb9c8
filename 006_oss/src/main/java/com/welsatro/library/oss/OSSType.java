/*
 * Enumerates the three storage backends this module provides components for.
 */
package com.welsatro.library.oss;

public enum OSSType {
    Minio,
    Aliyun,
    Huawei,
}

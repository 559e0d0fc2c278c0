package com.subao.common.intf;

/**
 * Stand-in for the accelerator SDK's user-info data class, which is outside this project.
 */
public class UserInfo {
}

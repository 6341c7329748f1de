/*
 * Answer body of ApiService.checkAppversion: usability flag, newer version and message.
 */
package com.syvetor.biwho.model;

public class AppVersion {
    public int can_use;
    public String new_version;
    public String version_message;
}

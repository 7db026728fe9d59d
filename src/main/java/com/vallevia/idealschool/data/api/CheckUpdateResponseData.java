/*
 * Update-check result decoded from RequestCheckUpdate, with version, download URL and message.
 */
package com.vallevia.idealschool.data.api;

public class CheckUpdateResponseData {
    public boolean has_update;
    public String new_version;
    public int new_version_code;
    public String new_version_url;
    public boolean is_sync;
    public String update_message;
}

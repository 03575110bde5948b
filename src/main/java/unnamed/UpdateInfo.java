/*
 * Returns the update download link from the fourth entry of the response's "clients" array. It
 * returns null when there is no response, when the link is empty, or when that entry's version
 * equals this MIDlet's "MIDlet-Version".
 */
package unnamed;

import Kaixin.Midlet.KXMidlet;

public final class UpdateInfo extends ApiResponse {
    private int clientsIndex = -1;

    public final String getDownloadUrl() {
        String downLoadUrl = null;
        String oldVersion = null;

        if (this.response == null) {
            return null;
        }

        try {
            // If reading the property throws, the old version stays null and any non-empty link is
            // returned.
            oldVersion = KXMidlet.getInstance().getAppProperty("MIDlet-Version");
        } catch (Exception e) {
        }


        clientsIndex = this.response.findValueOffset(0, "clients");
        int clientCell = this.response.getValueOffset(clientsIndex, 3);
        String newVersion = this.response.getStringByKey(clientCell, "version", "");

        downLoadUrl = this.response.getStringByKey(clientCell, "download_common_cmnet", "");
        if (downLoadUrl == null || downLoadUrl.length() <= 0 || (oldVersion != null && oldVersion.equals(newVersion))) {
            downLoadUrl = null;
        }

        return downLoadUrl;
    }
}

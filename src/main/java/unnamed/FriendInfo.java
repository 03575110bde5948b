/*
 * Reads one friend's profile out of a parsed API response held in the inherited response field,
 * addressing every value by an integer offset into that structure. load has to run first and
 * return true: it moves friendIndex from -1 to the offset of the first entry in the friends list.
 * Every getter then reads a key relative to that offset and falls back to an empty string, 0 or
 * null when the key is absent.
 */
package unnamed;

public final class FriendInfo extends ApiResponse {

    /**
     * Offset of the current friend entry inside response, -1 until load runs; after a failed load
     * it holds the list's offset or stays -1, so the getters only make sense once load has
     * returned true.
     */
    private int friendIndex = -1;

    private int friendCount = -1;

    /**
     * 定位到 friends 列表的第一项，列表为空时返回 false
     * @return
     */
    public final boolean load() {
        if (response == null) {
            return false;
        }

        friendIndex = response.findValueOffset(0, "friends");
        friendCount = response.getCount(friendIndex);

        if (friendCount > 0) {
            // Switches from the list's offset to element 0's offset; nothing in this class moves
            // it on to later entries.
            friendIndex = response.getValueOffset(friendIndex, 0);
            return true;
        }

        return false;
    }

    public final String getName() {
        return response.getStringByKey(friendIndex, "fname", "");
    }

    public final String getState() {
        return response.getStringByKey(friendIndex, "state", "");
    }

    public final int getStateTime() {
        return response.getIntByKey(friendIndex, "statetime", 0);
    }

    public final String getLogo() {
        return response.getStringByKey(friendIndex, "flogo", "");
    }

    public final String getGender() {
        // A missing gender reads as -1, so it and any code other than 0 or 1 yield an empty
        // string.
        int gender = response.getIntByKey(friendIndex, "gender", -1);
        if (gender == 0) {
            return "男";
        } else if (gender == 1) {
            return "女";
        }

        return "";
    }

    public final String getBirthday() {
        return response.getStringByKey(friendIndex, "birthday", "");
    }

    public final String getHometown() {
        return response.getStringByKey(friendIndex, "hometown", "");
    }

    public final String getCity() {
        return response.getStringByKey(friendIndex, "city", "");
    }

    public final String getAddress() {
        return response.getStringByKey(friendIndex, "address", "");
    }

    public final String getZip() {
        return response.getStringByKey(friendIndex, "zip", "");
    }

    public final String getInterest() {
        return response.getStringByKey(friendIndex, "interest", "");
    }

    /**
     * 每条教育经历拼成一行文字，没有时返回 null
     * @return
     */
    public final String[] getEducations() {
        // Stays null when education is absent or has no entries, so callers must test for null
        // rather than for a zero-length array.
        String[] lines = null;

        int educations = response.findValueOffset(friendIndex, "education");
        int educationCount = response.getCount(educations);

        if (educationCount > 0) {
            StringBuffer education;

            lines = new String[educationCount];

            for (int i = 0; i < educationCount; i++) {
                education = new StringBuffer();

                int entry = response.getValueOffset(educations, i);
                String tmp;

                tmp = response.getStringByKey(entry, "school", "");
                if (tmp.length() > 0) {
                    education.append(tmp).append(" ");
                }

                tmp = response.getStringByKey(entry, "class", "");
                if (tmp.length() > 0) {
                    education.append(tmp).append(" ");
                }

                // Example: school "A", an empty class and year 2005 give "A 2005"; with year 0 the
                // same entry gives "A " with its trailing space.
                int year = response.getIntByKey(entry, "year", 0);
                if (year > 0) {
                    education.append(year).append("");
                }

                lines[i] = education.toString();
            }
        }

        return lines;
    }
}

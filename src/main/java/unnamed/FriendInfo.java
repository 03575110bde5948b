package unnamed;

public final class FriendInfo extends CursorListBase {

    private int friendIndex = -1;

    private int friendCount = -1;

    /**
     * 定位到 friends 列表的第一项，列表为空时返回 false
     * @return
     */
    public final boolean load() {
        if (doc == null) {
            return false;
        }

        friendIndex = doc.findChild(0, "friends");
        friendCount = doc.childCount(friendIndex);

        if (friendCount > 0) {
            friendIndex = doc.childAt(friendIndex, 0);
            return true;
        }

        return false;
    }

    public final String getName() {
        return doc.getString(friendIndex, "fname", "");
    }

    public final String getState() {
        return doc.getString(friendIndex, "state", "");
    }

    public final int getStateTime() {
        return doc.getInt(friendIndex, "statetime", 0);
    }

    public final String getLogo() {
        return doc.getString(friendIndex, "flogo", "");
    }

    public final String getGender() {
        int x = doc.getInt(friendIndex, "gender", -1);
        if (x == 0) {
            return "";
        } else if (x == 1) {
            return "";
        }

        return "";
    }

    public final String getBirthday() {
        return doc.getString(friendIndex, "birthday", "");
    }

    public final String getHometown() {
        return doc.getString(friendIndex, "hometown", "");
    }

    public final String getCity() {
        return doc.getString(friendIndex, "city", "");
    }

    public final String getAddress() {
        return doc.getString(friendIndex, "address", "");
    }

    public final String getZip() {
        return doc.getString(friendIndex, "zip", "");
    }

    public final String getInterest() {
        return doc.getString(friendIndex, "interest", "");
    }

    /**
     * 每条教育经历拼成一行文字，没有时返回 null
     * @return
     */
    public final String[] getEducations() {
        String[] mArrayList = null;

        int educations = doc.findChild(friendIndex, "education");
        int educationCount = doc.childCount(educations);

        if (educationCount > 0) {
            StringBuffer education;

            mArrayList = new String[educationCount];

            for (int i = 0; i < educationCount; i++) {
                education = new StringBuffer();

                int x = doc.childAt(educations, i);
                String tmp;

                tmp = doc.getString(x, "school", "");
                if (tmp.length() > 0) {
                    education.append(tmp).append(" ");
                }

                tmp = doc.getString(x, "class", "");
                if (tmp.length() > 0) {
                    education.append(tmp).append(" ");
                }

                int year = doc.getInt(x, "year", 0);
                if (year > 0) {
                    education.append(year).append("");
                }

                mArrayList[i] = education.toString();
            }
        }

        return mArrayList;
    }
}

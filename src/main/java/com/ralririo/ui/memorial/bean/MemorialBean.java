package com.ralririo.ui.memorial.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of friend.anniversaries, read with Gson: recommended anniversaries (data.recommends[]) and
 * groups of anniversary tags (data.anniversaries[]). Serializable, as it is passed in an Intent.
 */
public class MemorialBean implements Serializable {
    private List<RecommendsBean> recommends;
    private List<AnniversariesBean> anniversaries;

    public List<RecommendsBean> getRecommends() {
        return recommends;
    }

    public List<AnniversariesBean> getAnniversaries() {
        return anniversaries;
    }

    /** A recommended anniversary; its id is sent as anniversary_tid. */
    public static class RecommendsBean implements Serializable {
        private String id;
        private String name;
        private String image_path;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage_path() {
            return image_path;
        }
    }

    /** One group of anniversaries: its name and its tags. */
    public static class AnniversariesBean implements Serializable {
        private String group_name;
        private List<GroupTagsBean> group_tags;

        public String getGroup_name() {
            return group_name;
        }

        public List<GroupTagsBean> getGroup_tags() {
            return group_tags;
        }

        public static class GroupTagsBean implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}

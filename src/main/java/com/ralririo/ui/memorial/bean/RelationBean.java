package com.ralririo.ui.memorial.bean;

import java.util.List;

/**
 * Reply of friend.relations, read with Gson: groups of relation tags (data.relations[]).
 */
public class RelationBean {
    private List<RelationsBean> relations;

    public List<RelationsBean> getRelations() {
        return relations;
    }

    /** One group: its name and its tags. */
    public static class RelationsBean {
        private String group_name;
        private List<GroupTagsBean> group_tags;

        public String getGroup_name() {
            return group_name;
        }

        public List<GroupTagsBean> getGroup_tags() {
            return group_tags;
        }

        public static class GroupTagsBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}

/*
 * Serializable carrier for three lookups keyed by user group ID: each group's parent IDs, all its
 * descendant IDs including itself, and a list of right IDs. Each map starts empty.
 */
package kd.ssc.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupHierarchyDto implements Serializable {

    /**
     * 父级路径
     * 键：用户组ID
     * 值：这个用户组所属的父级ID集合
     */
    Map<Long, List<Long>> parentPathMap = new HashMap<>(8);

    /**
     * 所有子级集合-包括本身
     * 键：用户组ID
     * 值：这个用户组下面的所有子级ID集合
     */
    Map<Long, List<Long>> allChildrenMap = new HashMap<>(8);

    /**
     * 权限集合
     * 键：用户组ID
     */
    Map<Long, List<Long>> rightMap = new HashMap<>(8);

    /**
     * Returns the live map rather than a copy, so changes a caller makes through it are shared
     * with this object.
     */
    public Map<Long, List<Long>> getParentPathMap() {
        return parentPathMap;
    }

    /**
     * Replaces the whole map reference; a map fetched earlier through the getter no longer
     * reflects this object afterwards.
     */
    public void setParentPathMap(Map<Long, List<Long>> parentPathMap) {
        this.parentPathMap = parentPathMap;
    }

    public Map<Long, List<Long>> getAllChildrenMap() {
        return allChildrenMap;
    }

    public void setAllChildrenMap(Map<Long, List<Long>> allChildrenMap) {
        this.allChildrenMap = allChildrenMap;
    }

    public Map<Long, List<Long>> getRightMap() {
        return rightMap;
    }

    public void setRightMap(Map<Long, List<Long>> rightMap) {
        this.rightMap = rightMap;
    }
}

// Stand-in for the platform's tree node: parent id, id, text and children.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private final String parentid;
    private final String id;
    private final String text;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    /** The nodes from this one down to the node with that id, or an empty list when it is not below. */
    public List<TreeNode> getChildPathNodes(String nodeId) {
        List<TreeNode> path = new ArrayList<>();
        if (id.equals(nodeId)) {
            path.add(this);
            return path;
        }
        for (TreeNode child : children) {
            List<TreeNode> below = child.getChildPathNodes(nodeId);
            if (!below.isEmpty()) {
                path.add(this);
                path.addAll(below);
                return path;
            }
        }
        return path;
    }
}

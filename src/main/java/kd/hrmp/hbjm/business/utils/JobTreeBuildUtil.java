/*
 * Adds tree nodes keyed by raw id: a node is built from its parent's node and added under it once
 * per key.
 */
package kd.hrmp.hbjm.business.utils;

import java.util.Map;
import java.util.function.Function;

import kd.bos.entity.tree.TreeNode;

/**
 * 树构建工具类
 */
public class JobTreeBuildUtil {

    /**
     * 在父节点下追加节点，同一key只追加一次；父节点不存在时不追加
     */
    public static void appendNode(Map<String, TreeNode> treeNodes, String parentKey, String key, Function<TreeNode, TreeNode> nodeBuilder) {
        TreeNode parentNode = treeNodes.get(parentKey);
        if (treeNodes.containsKey(key) || parentNode == null) {
            return;
        }
        TreeNode node = nodeBuilder.apply(parentNode);
        parentNode.addChild(node);
        treeNodes.put(key, node);
    }
}

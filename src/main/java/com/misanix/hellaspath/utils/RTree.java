package com.misanix.hellaspath.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory R-tree (Guttman, quadratic split) of entries keyed by axis-aligned boxes, each given
 * as its minimum corner plus its extent along every axis. search returns the entries whose boxes
 * meet a query box, edges included.
 */
public class RTree<T> {

    private static final int MAX_ENTRIES = 16;
    private static final int MIN_ENTRIES = MAX_ENTRIES / 3;

    /**
     * A tree node, or an entry when it holds an item. The children of a leaf are entries.
     */
    private class Node {
        final boolean leaf;
        final List<Node> children = new ArrayList<>();
        Node parent;
        float[] min, max;
        T item;

        Node(boolean leaf) {
            this.leaf = leaf;
        }
    }

    private Node root = new Node(true);

    public void insert(float[] coords, float[] dimensions, T item) {
        Node entry = new Node(false);
        entry.min = coords.clone();
        entry.max = new float[coords.length];
        for ( int i = 0; i < coords.length; i++ )
            entry.max[i] = coords[i] + dimensions[i];
        entry.item = item;

        Node leaf = chooseLeaf(entry);
        add(leaf, entry);
        adjust(leaf, leaf.children.size() > MAX_ENTRIES ? split(leaf) : null);
    }

    public List<T> search(float[] coords, float[] dimensions) {
        float[] max = new float[coords.length];
        for ( int i = 0; i < coords.length; i++ )
            max[i] = coords[i] + dimensions[i];

        List<T> results = new ArrayList<>();
        search(root, coords, max, results);
        return results;
    }

    private void search(Node node, float[] min, float[] max, List<T> results) {
        for ( Node child : node.children ) {
            if ( !intersects(child, min, max) ) continue;

            if ( node.leaf )
                results.add(child.item);
            else
                search(child, min, max, results);
        }
    }

    private boolean intersects(Node node, float[] min, float[] max) {
        for ( int i = 0; i < min.length; i++ )
            if ( node.min[i] > max[i] || node.max[i] < min[i] ) return false;
        return true;
    }

    /**
     * Descends to the child whose box grows least to take the entry, the smaller box on a tie.
     */
    private Node chooseLeaf(Node entry) {
        Node node = root;
        while ( !node.leaf ) {
            Node best = null;
            double bestGrowth = Double.MAX_VALUE, bestArea = Double.MAX_VALUE;
            for ( Node child : node.children ) {
                double area = area(child.min, child.max);
                double growth = unionArea(child, entry) - area;
                if ( growth < bestGrowth || (growth == bestGrowth && area < bestArea) ) {
                    best = child;
                    bestGrowth = growth;
                    bestArea = area;
                }
            }
            node = best;
        }
        return node;
    }

    /**
     * Walks up from a changed node, refitting boxes and placing the node split off at each level
     * in the parent, which may split in turn. A split root gets a new root above it.
     */
    private void adjust(Node node, Node split) {
        while ( true ) {
            fit(node);

            if ( node == root ) {
                if ( split != null ) {
                    root = new Node(false);
                    add(root, node);
                    add(root, split);
                    fit(root);
                }
                return;
            }

            Node parent = node.parent;
            if ( split != null ) {
                add(parent, split);
                split = parent.children.size() > MAX_ENTRIES ? split(parent) : null;
            }
            node = parent;
        }
    }

    /**
     * Quadratic split: the two children that would waste most area together seed two groups, and
     * each remaining child goes, strongest preference first, to the group it enlarges least. The
     * node keeps one group and the returned sibling gets the other.
     */
    private Node split(Node node) {
        List<Node> rest = new ArrayList<>(node.children);
        node.children.clear();
        Node sibling = new Node(node.leaf);

        Node seed1 = null, seed2 = null;
        double worst = -Double.MAX_VALUE;
        for ( int i = 0; i < rest.size(); i++ ) {
            for ( int j = i + 1; j < rest.size(); j++ ) {
                Node a = rest.get(i), b = rest.get(j);
                double waste = unionArea(a, b) - area(a.min, a.max) - area(b.min, b.max);
                if ( waste > worst ) {
                    worst = waste;
                    seed1 = a;
                    seed2 = b;
                }
            }
        }

        rest.remove(seed1);
        rest.remove(seed2);
        add(node, seed1);
        fit(node);
        add(sibling, seed2);
        fit(sibling);

        while ( !rest.isEmpty() ) {
            // A group that needs every remaining child to reach the minimum takes them all.
            if ( node.children.size() + rest.size() == MIN_ENTRIES || sibling.children.size() + rest.size() == MIN_ENTRIES ) {
                Node group = node.children.size() + rest.size() == MIN_ENTRIES ? node : sibling;
                for ( Node child : rest )
                    add(group, child);
                rest.clear();
                break;
            }

            Node next = null;
            double growth1 = 0, growth2 = 0, maxDiff = -1;
            for ( Node child : rest ) {
                double g1 = unionArea(node, child) - area(node.min, node.max);
                double g2 = unionArea(sibling, child) - area(sibling.min, sibling.max);
                if ( Math.abs(g1 - g2) > maxDiff ) {
                    maxDiff = Math.abs(g1 - g2);
                    next = child;
                    growth1 = g1;
                    growth2 = g2;
                }
            }

            rest.remove(next);

            Node group;
            if ( growth1 != growth2 )
                group = growth1 < growth2 ? node : sibling;
            else
                group = node.children.size() <= sibling.children.size() ? node : sibling;

            add(group, next);
            fit(group);
        }

        fit(node);
        fit(sibling);
        return sibling;
    }

    private void add(Node parent, Node child) {
        parent.children.add(child);
        child.parent = parent;
    }

    /**
     * Sets the node's box to the union of its children's boxes.
     */
    private void fit(Node node) {
        Node first = node.children.get(0);
        node.min = first.min.clone();
        node.max = first.max.clone();
        for ( Node child : node.children ) {
            for ( int i = 0; i < node.min.length; i++ ) {
                node.min[i] = Math.min(node.min[i], child.min[i]);
                node.max[i] = Math.max(node.max[i], child.max[i]);
            }
        }
    }

    private static double area(float[] min, float[] max) {
        double area = 1;
        for ( int i = 0; i < min.length; i++ )
            area *= (double) max[i] - min[i];
        return area;
    }

    private double unionArea(Node a, Node b) {
        double area = 1;
        for ( int i = 0; i < a.min.length; i++ )
            area *= (double) Math.max(a.max[i], b.max[i]) - Math.min(a.min[i], b.min[i]);
        return area;
    }
}

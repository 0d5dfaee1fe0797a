package com.bea.security.providers.authorization.asi.ARME.engine;

/**
 * A node of the policy's resource tree.
 */
public class ObjectTreeNode {
}

package com.jalrazo;

/**
 * A cache of policy decisions that can be invalidated.
 */
public interface PolicyCache
{
}

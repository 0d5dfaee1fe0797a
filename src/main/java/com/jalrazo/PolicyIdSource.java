package com.jalrazo;

/**
 * Something that knows the id of the policy currently deployed in the engine.
 */
public interface PolicyIdSource
{
}

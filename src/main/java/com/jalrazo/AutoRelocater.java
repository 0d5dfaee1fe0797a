package com.jalrazo;

/**
 * Keeps the registered Relocatable objects and relocates them when their engine must be looked
 * up again.
 */
public class AutoRelocater
{
  public void registerAsAutoRelocatable(Relocatable relocatable)
  {
    throw new UnsupportedOperationException("unwritten");
  }
}

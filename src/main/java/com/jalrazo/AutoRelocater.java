/*
 * Records Relocatable objects as keys of a synchronized weak map, so registration is thread-safe
 * and never keeps an object alive.
 */
package com.jalrazo;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the registered Relocatable objects and relocates them when their engine must be looked
 * up again.
 */
public class AutoRelocater
{
  // held weakly: nothing unregisters, and every per-subject credentials object registers
  private final Map _registered = Collections.synchronizedMap(new WeakHashMap());

  public void registerAsAutoRelocatable(Relocatable relocatable)
  {
    // A repeat registration leaves one entry.
    _registered.put(relocatable, Boolean.TRUE);
  }
}

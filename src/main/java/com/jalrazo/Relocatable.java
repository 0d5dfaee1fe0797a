/*
 * One-method contract for objects that AutoRelocater keeps by weak reference.
 */
package com.jalrazo;

/**
 * An object bound to an engine that can look the engine up again.
 *
 * @see com.jalrazo.AutoRelocater
 */
public interface Relocatable
{
  void relocate();
}

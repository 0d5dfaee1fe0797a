/*
 * Hands out URLClassLoaders with no URLs of their own, so every class they return comes from the
 * parent chain.
 */
package com.jalrazo;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader for the web-service client classes.
 */
public class WebservicesClassLoader extends URLClassLoader
{
  private WebservicesClassLoader(URL[] urls, ClassLoader parent)
  {
    super(urls, parent);
  }

  /**
   * A loader of the web-service client classes that the parent loader can reach.
   */
  public static WebservicesClassLoader getInstance(ClassLoader parent) throws MalformedURLException
  {
    // A new loader on every call; nothing is cached between calls.
    return new WebservicesClassLoader(new URL[0], parent);
  }

  public Class loadClass(String name, boolean resolve) throws ClassNotFoundException
  {
    return super.loadClass(name, resolve);
  }
}

/*
 * Bundles a parameter list with a single result and a result list. Equality and hash both cover
 * all three, so holders with equal contents match in hash-based collections.
 */
package com.valdedex.effects_sdk;

import java.util.ArrayList;
import java.util.List;

class ParamHolder {
  protected Object result;
  protected List<Object> params = new ArrayList<Object>();
  protected List<Object> results = new ArrayList<Object>();
  
  public Object getResult() {
    return result;
  }

  public void setResult(final Object result) {
    this.result = result;
  }

  public List<Object> getParams() {
    return params;
  }
  
  /**
   * Stores the given list itself, so later changes made through either reference are seen by both.
   */
  public void setParams(final List<Object> params) {
    this.params = params;
  }
  
  public Object getParam(final int index) {
    // Indices at or past the end return null instead of throwing, but a negative index is passed
    // to get, which throws.
    return params.size() <= index ? null : params.get(index);
  }
  
  public void clearParams() {
    params.clear();
  }
  
  public void addParam(final Object object) {
    params.add(object);
  }
  
  public List<Object> getResults() {
      return results;
  }

  public void addResult(final Object object) {
      results.add(object);
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    
    return !(other instanceof ParamHolder) ? false : (((ParamHolder) other).params.equals(params) &&
                                                      ((ParamHolder) other).results.equals(results)) &&
                                                      (result == null ? ((ParamHolder) other).result == null : 
                                                                        result.equals(((ParamHolder) other).result));
  }
  
  @Override
  public int hashCode() {
    // Example: with params hash p, results hash r and a null result, the value is (17*31 + p)*31 +
    // r, since a null result adds no term.
    int hash = 17;
    hash = hash * 31 + params.hashCode();
    hash = hash * 31 + results.hashCode();
    if (result != null) {
      hash = hash * 31 + result .hashCode();
    }
    return hash;
  }
}

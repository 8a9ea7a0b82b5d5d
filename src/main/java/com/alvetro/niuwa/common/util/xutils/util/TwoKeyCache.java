/*
 * Two-level map: each first key owns a row, which is a ConcurrentHashMap from second key to value.
 * put creates a row on demand, and lookups return null when the row is missing. Removing single
 * entries leaves empty rows in place, so containsRow can stay true after a row's last entry is
 * removed. getRow and valuesOf return live views into the stored maps.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TwoKeyCache<K1, K2, V>
{
  private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> map = new ConcurrentHashMap<>();

  public void put(K1 key1, K2 key2, V value)
  {
    // Null keys or values are dropped without error; ConcurrentHashMap itself rejects nulls.
    if ((key1 == null) || (key2 == null) || (value == null))
      return;
    if (this.map.containsKey(key1))
    {
      ConcurrentHashMap<K2, V> k2VMap = this.map.get(key1);
      if (k2VMap != null)
      {
        k2VMap.put(key2, value);
        return;
      }
    }
    // Reached when key1 has no row; the new row starts with just this entry.
    ConcurrentHashMap<K2, V> newK2VMap = new ConcurrentHashMap<>();
    newK2VMap.put(key2, value);
    this.map.put(key1, newK2VMap);
  }

  public Set<K1> keys()
  {
    return ((AbstractMap<K1, ConcurrentHashMap<K2, V>>) this.map).keySet();
  }

  /**
   * Returns the stored inner map, so changes made through it change the cache.
   */
  public ConcurrentHashMap<K2, V> getRow(K1 key1)
  {
    return this.map.get(key1);
  }

  public V get(K1 key1, K2 key2)
  {
    ConcurrentHashMap<K2, V> k2V = this.map.get(key1);
    if (k2V == null)
      return null;
    return k2V.get(key2);
  }

  public Collection<V> valuesOf(K1 key1)
  {
    ConcurrentHashMap<K2, V> k2V = this.map.get(key1);
    if (k2V == null)
      return null;
    return k2V.values();
  }

  /**
   * Copies values into a new list, so later puts do not show up in it; keySet is never null here,
   * so an empty cache gives an empty list.
   */
  public Collection<V> allValues()
  {
    Collection<V> result = null;
    Set<K1> k1Set = ((AbstractMap<K1, ConcurrentHashMap<K2, V>>) this.map).keySet();
    if (k1Set != null)
    {
      result = new ArrayList<>();
      for (K1 k1 : k1Set)
      {
        ConcurrentHashMap<K2, V> k2VMap = this.map.get(k1);
        if (k2VMap != null)
          result.addAll(k2VMap.values());
      }
    }
    return result;
  }

  public boolean containsEntry(K1 key1, K2 key2)
  {
    ConcurrentHashMap<K2, V> k2V = this.map.get(key1);
    return k2V != null && k2V.containsKey(key2);
  }

  public boolean containsRow(K1 key1)
  {
    return this.map.containsKey(key1);
  }

  /**
   * Adds up the entry counts of all rows; rows {a:{x,y}, b:{z}} give 3, and empty rows add 0.
   */
  public int size()
  {
    if (this.map.size() == 0)
      return 0;
    int total = 0;
    for (ConcurrentHashMap<K2, V> k2VMap : this.map.values())
    {
      total += k2VMap.size();
    }
    return total;
  }

  public void removeRow(K1 key1)
  {
    this.map.remove(key1);
  }

  /**
   * The row stays even when this empties it.
   */
  public void remove(K1 key1, K2 key2)
  {
    ConcurrentHashMap<K2, V> k2V = this.map.get(key1);
    if (k2V != null)
      k2V.remove(key2);
  }

  public void clear()
  {
    if (this.map.size() > 0)
    {
      // Clearing each row first also empties any row map a caller got earlier from getRow.
      for (ConcurrentHashMap<K2, V> k2VMap : this.map.values())
        k2VMap.clear();
      this.map.clear();
    }
  }
}

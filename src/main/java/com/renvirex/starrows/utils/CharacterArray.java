package com.renvirex.starrows.utils;

import com.badlogic.gdx.utils.IntMap;
import com.renvirex.starrows.entity.Character;

import java.util.Iterator;

/**
 * Characters keyed by id. Iteration follows the hash map, not id order.
 */
public class CharacterArray implements Iterable<Character> {

  private IntMap<Character> characterMap;
  private int id;

  public CharacterArray() {
    characterMap = new IntMap<Character>(512);
    id = 0;
  }

  /**
   * Pre-increment, so the first id given is 1.
   */
  void put(Character value) {
    id++;
    value.id = id;
    characterMap.put(id, value);
  }

  /**
   * Stores the value under the given ID without assigning it to the value; the ID count continues from ID + 1.
   * @param value character to store
   * @param ID key to store it under
   */
  void put(Character value, int ID) {
    // The value's own id is left untouched; remove() only finds it if value.id already equals ID.
    id = ID+1;
    characterMap.put(ID, value);
  }

  @Override
  public Iterator<Character> iterator() {
    return characterMap.values().iterator();
  }

  public Character get(int id) {
    return characterMap.get(id);
  }

  public void remove(Character entity) {
    characterMap.remove(entity.id);
  }

  public int size() { return characterMap.size; }

  /**
   * Shares the counter with put(), so a reserved id is never handed out again by put().
   */
  public int getAndIncrementId() {
    id++;
    return id;
  }


}

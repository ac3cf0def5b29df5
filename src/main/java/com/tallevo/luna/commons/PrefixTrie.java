/*
 * Builds a character trie from the added strings and gives each string the shortest prefix that no
 * other added string shares. Results are indexed by the order in which strings were added. add
 * counts how many strings pass through each node, and getUniquePrefixes walks down only until a
 * node belongs to one string or reaches an end marker.
 */
package com.tallevo.luna.commons;

import java.util.ArrayList;
import java.util.List;

public class PrefixTrie {
  private static class Trie {
    private final List<Trie> child = new ArrayList<>();
    private String value = "";
    private boolean isEnd;
    private int freq = 1;
    public int pos;

    public Trie() {
    }

    public Trie(String value) {
      this.value = value;
    }
  }

  private int position;
  private final Trie root = new Trie();

  public void add(final String cards) {
    final int length = cards.length();
    Trie curNode = root;
    for (int i = 0; i < length; i++) {
      final String ch = cards.substring(i, i + 1);
      Trie child = null;
      for (Trie curChild : curNode.child) {
        if (curChild.value.equals(ch)) {
          child = curChild;
          curChild.freq++;
          break;
        }
      }
      if (child == null) {
        child = new Trie(ch);
        curNode.child.add(child);
        child.pos = position;
      }
      curNode = child;
    }
    // The end-marker child records where a string stops. A string that is a prefix of another,
    // such as "ab" beside "abc", still gets its full text, and each duplicate gets its own slot.
    final Trie child = new Trie();
    child.isEnd = true;
    child.pos = position;
    curNode.pos = position++;
    curNode.child.add(child);
  }

  public String[] getUniquePrefixes() {
    final String[] prefixes = new String[position];
    for (Trie cur : root.child) {
      collect(prefixes, cur, "" + cur.value);
    }
    return prefixes;
  }

  private void collect(final String[] prefixes, final Trie root, final String currentPrefix) {
    // For example, "cat" and "dog" stop at "c" and "d", while "abc" and "abd" share nodes up to
    // "ab" and end up as "abc" and "abd".
    if (root.isEnd || root.freq == 1) {
      prefixes[root.pos] = currentPrefix;
    } else {
      for (Trie cur : root.child) {
        collect(prefixes, cur, currentPrefix + cur.value);
      }
    }
  }
}

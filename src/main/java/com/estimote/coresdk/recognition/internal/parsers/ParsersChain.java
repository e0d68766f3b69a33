/*
 * Passes each scan record to every registered parser in insertion order and ignores their boolean
 * results, so every parser sees every record. The LinkedHashSet keeps that order and registers a
 * parser added twice only once.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import java.util.LinkedHashSet;
import java.util.Set;

public class ParsersChain {

  private Set<Parser> parsers;

  public ParsersChain(int initialParsersCount) {
    parsers = new LinkedHashSet<>(initialParsersCount);
  }

  public void addParser(Parser parser) {
    parsers.add(parser);
  }

  public void process(UnparsedScanRecord scanResult) {
    for (Parser parser : parsers) {
      parser.parse(scanResult);
    }
  }

  public boolean removeParser(Parser parser) {
    return parsers.remove(parser);
  }

  public int size() {
    return parsers.size();
  }

}

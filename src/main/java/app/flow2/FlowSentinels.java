/*
 * Three distinct marker symbols; each is a separate object, and its string only labels it.
 */
package app.flow2;

import symbols.NamedSymbol;

public abstract class FlowSentinels {

    public static final NamedSymbol NULL_SENTINEL = new NamedSymbol("NULL");

    public static final NamedSymbol UNINITIALIZED_SENTINEL = new NamedSymbol("UNINITIALIZED");

    public static final NamedSymbol DONE_SENTINEL = new NamedSymbol("DONE");
}

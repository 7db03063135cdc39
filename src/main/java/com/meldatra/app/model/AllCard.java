/*
 * Serializable pair of card lists, shared cards and own cards, both null until set.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.List;

public class AllCard implements Serializable {
    public List<Share_Cards> share_cards = null;
    public List<Your_Cards> your_cards = null;
}

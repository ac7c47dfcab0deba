/*
 * Holds the cards returned by a search, with Lombok-generated accessors and toString.
 */
package co.fenlafen.android.model;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@ToString
@Data
public class SearchResults {

    /** a list of cards */
    private List<Card> cards;
}

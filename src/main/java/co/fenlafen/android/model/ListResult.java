/*
 * Pairs a list of Bounty items with an integer total count.
 */
package co.fenlafen.android.model;

import java.util.List;

import lombok.Data;

@Data
public class ListResult {
    private List<Bounty> list;
    private int totalCount;
}

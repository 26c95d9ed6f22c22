/*
 * Holds a list of friend entries and paging data on top of the base friends result. addFriends
 * appends more entries to the list already held instead of replacing it.
 */
package com.wa.sdk.fb.social.friends;

import com.wa.sdk.social.model.WAFriendsResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FriendsResult  extends WAFriendsResult{
    private List friends = new ArrayList();
    private Paging paging;

    private int totalCount;

    public List getFriends() {
        return friends;
    }

    public void setFriends(List friends) {
        this.friends = friends;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    /**
     * Null or empty input is ignored. If setFriends left the list null, a new list is created
     * first. Entries are appended in iteration order, and duplicates are kept.
     */
    public void addFriends(Collection friends){
        if(friends!=null && !friends.isEmpty()){
            if(this.friends == null){
                this.friends = new ArrayList();
            }
            this.friends.addAll(friends);
        }
    }

    @Override
    public String toString() {
        // The toString output prints totalCount under the key total_count and then appends the
        // base class's toString.
        return "WAFBFriendsResult{" +
                "friends=" + friends +
                ", paging=" + paging +
                ", total_count=" + totalCount +
                "} " + super.toString();
    }
}

/*
 * Groups a single first comment with a list of later ones; Drawing picks its preview comment from
 * these.
 */
package com.milera.huawo.ext.api.entity;

import java.util.List;

public class CommentsStruct {
    
    public Comment first;
    public List<Comment> last;
    
}

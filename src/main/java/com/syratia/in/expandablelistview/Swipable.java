/*
 * Declares no members, so a class that implements it takes on no methods.
 */
package com.syratia.in.expandablelistview;

public interface Swipable {

    
}

/*
 * Factory interface whose createHolder returns a new holder object.
 */
package com.syvera.jspx.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}

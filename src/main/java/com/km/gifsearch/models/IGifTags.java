package com.km.gifsearch.models;

/**
 * The tags of a GIF search (type only: holders keep it, nobody reads members from it).
 */
public interface IGifTags {
}

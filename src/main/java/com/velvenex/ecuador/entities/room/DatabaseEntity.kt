/*
 * Lists the kinds of saved item, each tagged with a fixed integer id.
 */
package com.velvenex.ecuador.entities.room

enum class DatabaseEntity (val id: Int) {
    Club(1),
    Competition(2),
    Player(3),
    Shortcut(4),
    Team(5)
}

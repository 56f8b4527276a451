package com.velvenex.ecuador.entities

/** A YouTube video of the federation's channel, as ParserYoutube reads it. */
typealias Video = com.velvenex.ecuador.custom.youtube.VideoYoutube

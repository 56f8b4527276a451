package com.velvenex.ecuador.entities

enum class LineUpType { Starting, Staff, NotStarting }

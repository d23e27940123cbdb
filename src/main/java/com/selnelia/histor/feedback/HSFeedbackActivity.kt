package com.selnelia.histor.feedback

// Maximum number of feedback input characters
const val MAXNUM= 240

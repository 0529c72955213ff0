package io.ixvalor.androidads.events

import io.ixvalor.androidads.headerbidder.HeaderBidder

/**
 * posted by a headerbidder whenever its answerReceived state is set
 */
data class HeaderBidderReadyEvent(var headerBidder: HeaderBidder)

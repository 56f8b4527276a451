package com.velvenex.ecuador.modules.team

import androidx.viewpager.widget.ViewPager

/**
 * The team pager's page listener. The tab bar already follows the pager through
 * setupWithViewPager, and each page loads itself from the team it was given, so a page change
 * asks for nothing more.
 */
class PageChangeListener : ViewPager.SimpleOnPageChangeListener()

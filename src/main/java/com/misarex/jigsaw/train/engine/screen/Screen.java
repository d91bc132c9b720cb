/*
 * Maps each screen identifier to factories that build a new screen object on every call. Each
 * constant has two factories. Only GAME passes the ScreenInstanceInfo on; every other constant
 * ignores it and builds the same screen as its no-argument form.
 */
package com.misarex.jigsaw.train.engine.screen;

import com.misarex.jigsaw.train.engine.screen.info.ScreenInstanceInfo;

public enum Screen {
	MAIN_MENU {
        @Override
        protected com.badlogic.gdx.Screen getScreenInstance() {
            return new JigsawMenuScreen();
        }

		@Override
		protected com.badlogic.gdx.Screen getScreenInstance(final ScreenInstanceInfo screenInstanceInfo) {
			return new JigsawMenuScreen();
		}
	},
	GAME {
		@Override
		protected com.badlogic.gdx.Screen getScreenInstance() {
			return new GameScreen();
		}

		@Override
		protected com.badlogic.gdx.Screen getScreenInstance(final ScreenInstanceInfo screenInstanceInfo) {
			// The info is handed over as given, so a GameScreenInfo such as the one built from a
			// saved state reaches the game screen unchanged.
			return new GameScreen(screenInstanceInfo);
		}
	},
	CATEGORY {
		@Override
		protected com.badlogic.gdx.Screen getScreenInstance() {
			return new CategoryScreen();
		}

		@Override
		protected com.badlogic.gdx.Screen getScreenInstance(final ScreenInstanceInfo screenInstanceInfo) {
			return new CategoryScreen();
		}
	},
	CATEGORY_SELECT {
		@Override
		protected com.badlogic.gdx.Screen getScreenInstance() {
			return new CategorySelectScreen();
		}

		@Override
		protected com.badlogic.gdx.Screen getScreenInstance(final ScreenInstanceInfo screenInstanceInfo) {
			return new CategorySelectScreen();
		}
	},
	IMAGE_SELECT {
		@Override
		protected com.badlogic.gdx.Screen getScreenInstance() {
			return new ImageSelectScreen();
		}

		@Override
		protected com.badlogic.gdx.Screen getScreenInstance(final ScreenInstanceInfo screenInstanceInfo) {
			return new ImageSelectScreen();
		}
	},
	ABOUT {
		@Override
		protected com.badlogic.gdx.Screen getScreenInstance() {
			return new AboutScreen();
		}

		@Override
		protected com.badlogic.gdx.Screen getScreenInstance(final ScreenInstanceInfo screenInstanceInfo) {
			return new AboutScreen();
		}
	};

	/**
	 * Protected, so only code in this package or the constants' own bodies can call these
	 * factories.
	 */
	protected abstract com.badlogic.gdx.Screen getScreenInstance();

	protected abstract com.badlogic.gdx.Screen getScreenInstance(final ScreenInstanceInfo screenInstanceInfo);

}

/*
 * Runs the play screen of the game: each frame `paint` advances shared timers on the
 * `ZombieFarmCanvas` model, calls `update` to move, hit, kill and respawn sprites, then draws the
 * background, the sprites and the HUD. Positions are kept as fractions of the screen and are
 * scaled to pixels only when drawing. Two sprite pools, `model.enemies` and `model.waveSprites`,
 * follow the same hit rules but differ in how they respawn. `handleInput` turns pointer and key
 * events into either a touch point tested while `pressed` is set, or a lane index tested on the
 * next `update`. It can also call `update` directly, so one frame may advance sprites more than
 * once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {

	/**
	 * True from a pointer press until its release or a keypad lane press; while set, every
	 * `update` tests the stored touch point against each sprite.
	 */
	boolean pressed = false;
	private ZombieFarmCanvas model;
	/**
	 * Lane given to the next respawned enemy; counts down from 9 to 0, then wraps to 9, and
	 * indexes `model.lanes`.
	 */
	private int respawnLane = 9;
	private float respawnY;
	/**
	 * Last touch point as a fraction of the screen size, so it compares directly with sprite x and
	 * y.
	 */
	private float touchX;
	private float touchY;

	GameCanvas(ZombieFarmCanvas model) {
		this.model = model;
		// Starts at the screen centre, so the first hit test has a defined point.
		touchX = 0.5f;
		touchY = 0.5f;
	}

	private void update() {
		for (int idx = 0; idx < model.enemies.length; idx++) {
			// A dying sprite advances one phase only on frames where the score is a multiple of 7;
			// `paint` adds one to the score per frame, so phase 1 reaches 4 (and respawns) after
			// about 21 frames.
			if (model.enemies[idx].phase > 0 && model.score % 7 == 0) {
				model.enemies[idx].phase++;
			}
			// The half-extents come from the first character image converted to screen fractions;
			// a 40 px image on a 240 px screen gives 40/240/2 ≈ 0.083, plus the 0.01 tolerance.
			// Only live, unhit sprites can be hit.
			if (pressed
					&& overlaps(model.enemies[idx].x, model.enemies[idx].y,
							model.characterImages[0].getWidth() / model.screenWidth / 2.0f,
							model.characterImages[0].getHeight() / model.screenHeight / 2.0f, touchX, touchY, 0.01f)
					&& !model.enemies[idx].hit && model.enemies[idx].phase == 0) {
				model.enemies[idx].hit = true;
				// Kinds 8 and up restart the hit timer and queue six push-back ticks, which
				// `paint` spends at 0.02 each, moving the scene 0.12 to the left.
				if (model.enemies[idx].kind > 7) {
					model.ticksSinceZombieHit = 0;
					model.pushBackTicks += 6;
					model.playMusic(0);
				} else {
					model.playMusic(2);
				}
				// Moves the hit sprite right of the current scroll position, so the hit animation
				// starts there.
				model.enemies[idx].x = model.scrollOffset + 0.75f;
			}
			// a keypad press hits the first free enemy in the matching lane
			if (model.laneIndex != -1 && model.enemies[idx].phase == 0 && !model.enemies[idx].hit
					&& model.enemies[idx].x > -0.5f && model.enemies[idx].lane == model.laneIndex) {
				if (model.enemies[idx].kind > 7) {
					model.ticksSinceZombieHit = 0;
					model.pushBackTicks += 6;
				}
				model.enemies[idx].hit = true;
				model.laneIndex = -1;
				model.enemies[idx].x = model.scrollOffset + 0.75f;
			}

			// Hit kinds 0 to 7 drop to the top band, shrink and travel back left by their own
			// speed; below x -0.1 they lift by 0.2 and regain full scale. Hit kinds 8 and up
			// simply rise 0.1 per tick until the vertical bound respawns them.
			if (model.enemies[idx].hit) {
				if (model.enemies[idx].kind < 8) {
					if (model.enemies[idx].y > 0.1f) {
						model.enemies[idx].y = 0.14f;
					}
					if (model.enemies[idx].y <= 0.18f) {
						model.enemies[idx].falling = true;
						// Scale stops shrinking at 0.25; starting from the 1.1 set below, it is
						// drawn scaled for six ticks (1.1 down to 0.75) before falling under the
						// 0.7 draw limit.
						if (model.enemies[idx].scale > 0.25f) {
							model.enemies[idx].scale -= 0.07f;
						}
						model.enemies[idx].x -= model.enemies[idx].vx;
						if (model.enemies[idx].x < -0.1f) {
							model.enemies[idx].y -= 0.2f;
							model.enemies[idx].falling = false;
							model.enemies[idx].scale = 1.1f;
						}
					}
				} else {
					model.enemies[idx].y -= 0.1f;
				}
			} else {
				// Unhit sprites drift with their velocity and bounce vertically between 0.4 and
				// 0.88 by flipping `vy`.
				model.enemies[idx].x += model.enemies[idx].vx;
				model.enemies[idx].y += model.enemies[idx].vy;
				if (model.enemies[idx].y > 0.88f) {
					model.enemies[idx].vy = -model.enemies[idx].vy;
				} else if (model.enemies[idx].y < 0.4f) {
					model.enemies[idx].vy = -model.enemies[idx].vy;
				}
			}
			// A live sprite of kinds 0 to 7 that passes half the ground width past the scroll
			// offset costs a life, freezes, and enters phase 1 of its death.
			if (model.enemies[idx].x > model.scrollOffset + model.groundImage.getWidth() / model.screenWidth / 2.0f
					&& model.enemies[idx].phase == 0 && model.enemies[idx].kind < 8) {
				model.playMusic(1);
				model.lives--;
				model.enemies[idx].phase = 1;
				model.enemies[idx].vy = 0.0f;
				model.enemies[idx].vx = 0.0f;
				// The y band and the life count pick which entries of `model.flags` are set; flags
				// are only set here, never cleared.
				if (model.enemies[idx].y > 0.8f) {
					model.flags[2] = true;
				} else if (model.enemies[idx].y > 0.4) {
					model.flags[0] = true;
				}
				if (model.lives < 15) {
					model.flags[1] = true;
				}
			}
			// Respawn when the sprite is far right, out of the vertical range (dead sprites sink
			// 0.05 per frame in `paint`), or past death phase 3.
			if (model.enemies[idx].x > 1.2f || model.enemies[idx].y < -1.0f || model.enemies[idx].y > 2.0f
					|| model.enemies[idx].phase > 3) {
				// `Math.abs(nextInt() % 10)` yields a kind from 0 to 9, since the remainder lies
				// in -9..9.
				model.enemies[idx].reset(leftmostX() - 0.3f, 0.5f, ZombieFarmCanvas.scrollSpeed, 0.0f,
						Math.abs(model.random.nextInt() % 10), model.lanes[respawnLane]);
				// `nextInt() % 2` is -1, 0 or 1, so 0.5 is chosen only on a zero remainder, about
				// half the time.
				if (model.random.nextInt() % 2 == 0) {
					respawnY = 0.5f;
				} else {
					respawnY = 0.4f;
				}
				// Placing the sprite behind the leftmost enemy keeps new arrivals queued
				// off-screen to the left in order.
				model.enemies[idx].reset(leftmostX() - 0.35f, respawnY, ZombieFarmCanvas.scrollSpeed, 0.0f,
						Math.abs(model.random.nextInt() % 10), model.lanes[respawnLane]);
				if (respawnLane != 0) {
					respawnLane--;
				} else {
					respawnLane = 9;
				}
			}
		}

		// Wave sprites use the same death, loss and hit rules as enemies, plus vibration for kinds
		// 8 and up when sound is on, but with no falling animation.
		for (int index = 0; index < model.waveSprites.length; index++) {
			if (model.waveSprites[index].phase > 0 && model.score % 7 == 0) {
				model.waveSprites[index].phase++;
			}
			if (model.waveSprites[index].x > model.scrollOffset + model.groundImage.getWidth() / model.screenWidth / 2.0f
					&& model.waveSprites[index].phase == 0 && model.waveSprites[index].kind < 8) {
				model.playMusic(1);
				model.lives--;
				model.waveSprites[index].phase = 1;
				model.waveSprites[index].vy = 0.0f;
				model.waveSprites[index].vx = 0.0f;
			}
			if (pressed
					&& overlaps(model.waveSprites[index].x, model.waveSprites[index].y,
							model.characterImages[0].getWidth() / model.screenWidth / 2.0f,
							model.characterImages[0].getHeight() / model.screenHeight / 2.0f, touchX, touchY, 0.01f)
					&& !model.waveSprites[index].hit && model.waveSprites[index].phase == 0) {
				model.waveSprites[index].hit = true;
				if (model.waveSprites[index].kind > 7) {
					model.ticksSinceZombieHit = 0;
					model.pushBackTicks += 6;
					if (model.soundOn) {
						model.display.vibrate(200);
					}
					model.playMusic(0);
				} else {
					model.playMusic(2);
				}
				model.waveSprites[index].x = model.scrollOffset + 0.75f;
			}
			if (model.laneIndex != -1 && !model.waveSprites[index].hit && model.waveSprites[index].phase == 0
					&& model.waveSprites[index].x > -0.5f && model.waveSprites[index].lane == model.laneIndex) {
				model.waveSprites[index].hit = true;
				if (model.waveSprites[index].kind > 7) {
					model.ticksSinceZombieHit = 0;
					model.pushBackTicks += 6;
				}
				model.laneIndex = -1;
				model.waveSprites[index].x = model.scrollOffset + 0.75f;
			}
			if (model.waveSprites[index].hit) {
				model.waveSprites[index].y -= 0.1f;
			} else {
				model.waveSprites[index].x += model.waveSprites[index].vx;
				model.waveSprites[index].y += model.waveSprites[index].vy;
			}
			// A wave sprite at phase 4 is parked at x 1.5, just outside the drawn range. Phase 6
			// keeps it unhittable and stops this branch from running again. `model.lanes` must be
			// at least as long as the wave pool.
			if (model.waveSprites[index].phase == 4) {
				model.waveSprites[index].reset(1.5f, 0.0f, 0.05f, 0.0f, Math.abs(model.random.nextInt() % 10),
						model.lanes[index]);
				model.waveSprites[index].phase = 6;
			}
		}
		// The first wave sprite acts as the marker for the whole wave; once it leaves right or
		// below, a new wave is spawned at a random start offset.
		if (model.waveSprites[0].x > 1.1f || model.waveSprites[0].y > 1.1f) {
			if (model.random.nextInt() % 2 == 0) {
				model.spawnLevelWave(-2.5f);
			} else {
				model.spawnWave(-4.5f);
			}
		}

		// The game ends when lives run out or push-back drives the scroll offset below -1; all
		// three tracks stop and the score is saved.
		if (model.lives <= 0 || model.scrollOffset < -1.0) {
			model.screen = 4;
			model.stopMusic(0);
			model.stopMusic(1);
			model.stopMusic(2);
			model.saveScore();
		}
	}

	/**
	 * Advances the per-frame state first, then runs `update`, then draws, so each frame shows the
	 * positions after this tick.
	 */
	protected final void paint(Graphics g) {
		model.ticksSinceZombieHit++;
		model.score++;
		if (model.bestScore < model.score) {
			model.bestScore = model.score;
		}
		// The speed is a static shared by all instances and grows every frame; after 1000 frames
		// it is 0.01 higher.
		ZombieFarmCanvas.scrollSpeed += 1e-05f;

		// While push-back ticks remain, the scene slides left and `shakeY` toggles between 0 and
		// -0.05, giving a vertical jitter.
		if (model.pushBackTicks > 0) {
			model.pushBackTicks--;
			model.scrollOffset -= 0.02f;
			if (model.shakeY == 0.0f) {
				model.shakeY = -0.05f;
			} else {
				model.shakeY = 0.0f;
			}
		}

		// After 100 frames with no hit on kinds 8 and up, the scene creeps back right, capped at
		// -0.15, where the shake stops.
		if (model.ticksSinceZombieHit > 100) {
			model.scrollOffset += 0.02f;
			if (model.shakeY == 0.0f) {
				model.shakeY = -0.05f;
			} else {
				model.shakeY = 0.0f;
			}
			if (model.scrollOffset >= -0.15f) {
				model.scrollOffset = -0.15f;
				model.shakeY = 0.0f;
			}
		}

		update();
		if (model.screen == 3) {
			model.playMusic(3);
		} else {
			model.stopMusic(3);
		}
		// The ground is placed so its bottom sits at 1.075 screen heights; with a 320 px screen
		// and a 100 px ground, its top is at (1.075 - 0.3125) × 320 = 244.
		float groundHeight = model.groundImage.getHeight() / model.screenHeight;
		g.drawImage(model.treeImage,
				(int) (model.scrollOffset * model.screenWidth),
				(int) (model.shakeY * model.screenHeight),
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(model.groundImage,
				(int) (model.scrollOffset * model.screenWidth),
				(int) ((1.075 - groundHeight + model.shakeY) * model.screenHeight),
				Graphics.TOP | Graphics.LEFT);

		// Enemies are drawn only within x -0.5 to 1.5. Live ones get their character image, a
		// second image 27 px below when y > 0.3, and one 45 px above for kinds 0 to 7.
		for (int i11 = 0; i11 < model.enemies.length; i11++) {
			if (model.enemies[i11].x > -0.5f && model.enemies[i11].x < 1.5f) {
				if (model.enemies[i11].phase == 0) {
					if (!model.enemies[i11].falling) {
						g.drawImage(model.characterImages[model.enemies[i11].kind],
								(int) (model.enemies[i11].x * model.screenWidth),
								(int) (model.enemies[i11].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
						if (model.enemies[i11].y > 0.3f) {
							g.drawImage(model.saveImages[1],
									(int) (model.enemies[i11].x * model.screenWidth),
									(int) (model.enemies[i11].y * model.screenHeight) + 27,
									Graphics.HCENTER | Graphics.VCENTER);
						}
						if (model.enemies[i11].kind <= 7) {
							g.drawImage(model.saveImages[0],
									(int) (model.enemies[i11].x * model.screenWidth),
									(int) (model.enemies[i11].y * model.screenHeight) - 45,
									Graphics.HCENTER | Graphics.VCENTER);
						}
					}

					// While falling, only the scaled transformed image is drawn, and only while
					// its scale is above 0.7.
					if (model.enemies[i11].falling && model.enemies[i11].scale > 0.7f) {
						Image transformed = model.transformedImages[model.enemies[i11].kind];
						float scale = model.enemies[i11].scale;
						int px = (int) (model.enemies[i11].x * model.screenWidth);
						int py = (int) (model.enemies[i11].y * model.screenHeight);
						g.drawImage(ZombieFarmCanvas.scaleImage(transformed, scale, scale), px, py,
								Graphics.HCENTER | Graphics.VCENTER);
					}
				} else {
					if (model.enemies[i11].kind == 0) {
						// Death frames are picked by phase modulo the array length, so any phase
						// value stays in range; kinds 8 and up draw nothing once dead.
						g.drawImage(model.cowDeadImages[model.enemies[i11].phase % model.cowDeadImages.length],
								(int) (model.enemies[i11].x * model.screenWidth),
								(int) (model.enemies[i11].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.enemies[i11].kind == 1) {
						g.drawImage(model.goatDeadImages[model.enemies[i11].phase % model.goatDeadImages.length],
								(int) (model.enemies[i11].x * model.screenWidth),
								(int) (model.enemies[i11].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.enemies[i11].kind == 2) {
						g.drawImage(model.pigDeadImages[model.enemies[i11].phase % model.pigDeadImages.length],
								(int) (model.enemies[i11].x * model.screenWidth),
								(int) (model.enemies[i11].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.enemies[i11].kind == 3) {
						g.drawImage(model.seedDeadImages[model.enemies[i11].phase % model.seedDeadImages.length],
								(int) (model.enemies[i11].x * model.screenWidth),
								(int) (model.enemies[i11].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.enemies[i11].kind == 4) {
						g.drawImage(model.thakurDeadImages[model.enemies[i11].phase % model.thakurDeadImages.length],
								(int) (model.enemies[i11].x * model.screenWidth),
								(int) (model.enemies[i11].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.enemies[i11].kind == 5) {
						g.drawImage(model.villagerADeadImages[model.enemies[i11].phase % model.villagerADeadImages.length],
								(int) (model.enemies[i11].x * model.screenWidth),
								(int) (model.enemies[i11].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.enemies[i11].kind == 6) {
						g.drawImage(model.villagerBDeadImages[model.enemies[i11].phase % model.villagerBDeadImages.length],
								(int) (model.enemies[i11].x * model.screenWidth),
								(int) (model.enemies[i11].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.enemies[i11].kind == 7) {
						g.drawImage(model.villagerCDeadImages[model.enemies[i11].phase % model.villagerCDeadImages.length],
								(int) (model.enemies[i11].x * model.screenWidth),
								(int) (model.enemies[i11].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					// The sinking of dead sprites happens here rather than in `update`, so it runs
					// once per painted frame.
					model.enemies[i11].y += 0.05f;
				}
			}
		}

		// Wave sprites are drawn from x -1.5, a wider range to the left than enemies, and have no
		// falling state.
		for (int i1 = 0; i1 < model.waveSprites.length; i1++) {
			if (model.waveSprites[i1].x > -1.5f && model.waveSprites[i1].x < 1.5f) {
				if (model.waveSprites[i1].phase == 0) {
					g.drawImage(model.characterImages[model.waveSprites[i1].kind],
							(int) (model.waveSprites[i1].x * model.screenWidth),
							(int) (model.waveSprites[i1].y * model.screenHeight),
							Graphics.HCENTER | Graphics.VCENTER);
					if (model.waveSprites[i1].y > 0.3f) {
						g.drawImage(model.saveImages[1],
								(int) (model.waveSprites[i1].x * model.screenWidth),
								(int) (model.waveSprites[i1].y * model.screenHeight) + 27,
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.waveSprites[i1].kind <= 7) {
						g.drawImage(model.saveImages[0],
								(int) (model.waveSprites[i1].x * model.screenWidth),
								(int) (model.waveSprites[i1].y * model.screenHeight) - 45,
								Graphics.HCENTER | Graphics.VCENTER);
					}
				} else {
					if (model.waveSprites[i1].kind == 0) {
						g.drawImage(model.cowDeadImages[model.waveSprites[i1].phase % model.cowDeadImages.length],
								(int) (model.waveSprites[i1].x * model.screenWidth),
								(int) (model.waveSprites[i1].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.waveSprites[i1].kind == 1) {
						g.drawImage(model.goatDeadImages[model.waveSprites[i1].phase % model.goatDeadImages.length],
								(int) (model.waveSprites[i1].x * model.screenWidth),
								(int) (model.waveSprites[i1].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.waveSprites[i1].kind == 2) {
						g.drawImage(model.pigDeadImages[model.waveSprites[i1].phase % model.pigDeadImages.length],
								(int) (model.waveSprites[i1].x * model.screenWidth),
								(int) (model.waveSprites[i1].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.waveSprites[i1].kind == 3) {
						g.drawImage(model.seedDeadImages[model.waveSprites[i1].phase % model.seedDeadImages.length],
								(int) (model.waveSprites[i1].x * model.screenWidth),
								(int) (model.waveSprites[i1].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.waveSprites[i1].kind == 4) {
						g.drawImage(model.thakurDeadImages[model.waveSprites[i1].phase % model.thakurDeadImages.length],
								(int) (model.waveSprites[i1].x * model.screenWidth),
								(int) (model.waveSprites[i1].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.waveSprites[i1].kind == 5) {
						g.drawImage(
								model.villagerADeadImages[model.waveSprites[i1].phase % model.villagerADeadImages.length],
								(int) (model.waveSprites[i1].x * model.screenWidth),
								(int) (model.waveSprites[i1].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.waveSprites[i1].kind == 6) {
						g.drawImage(
								model.villagerBDeadImages[model.waveSprites[i1].phase % model.villagerBDeadImages.length],
								(int) (model.waveSprites[i1].x * model.screenWidth),
								(int) (model.waveSprites[i1].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					if (model.waveSprites[i1].kind == 7) {
						g.drawImage(
								model.villagerCDeadImages[model.waveSprites[i1].phase % model.villagerCDeadImages.length],
								(int) (model.waveSprites[i1].x * model.screenWidth),
								(int) (model.waveSprites[i1].y * model.screenHeight),
								Graphics.HCENTER | Graphics.VCENTER);
					}
					model.waveSprites[i1].y += 0.05f;
				}
			}
		}

		// The HUD draws the score at top left, lives at top right measured back from the screen
		// edge, and one of two pause images chosen by the parity of `selection`.
		g.drawImage(model.scoreIcon, 2, 1, Graphics.TOP | Graphics.LEFT);
		model.drawNumber(g, model.score, model.scoreIcon.getWidth() + 4, 1);

		g.drawImage(model.livesIcon,
				(int) (model.screenWidth
						- model.livesIcon.getWidth()
						- model.fontStrip.getWidth() / 7) - 13,
				1, Graphics.TOP | Graphics.LEFT);

		model.drawNumber(g, model.lives,
				(int) (model.screenWidth
						- model.fontStrip.getWidth() / 6) - 10,
				1);

		g.drawImage(model.pauseImages[model.selection % 2],
				(int) (model.screenWidth - model.pauseImages[0].getWidth() + 15.0f),
				(int) (model.screenHeight - model.pauseImages[0].getWidth() + 20.0f),
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Inclusive box test: true when the centres differ on each axis by at most the half-extent
	 * plus tolerance. For example, ax 0.5, hx 0.08, tolerance 0.01 and bx 0.58 give 0.08 ≤ 0.09,
	 * which is true.
	 */
	private static boolean overlaps(float ax, float ay, float hx, float hy, float bx, float by, float hitTolerance) {
		if ((Math.abs(bx - ax) <= (hx + hitTolerance)) && (Math.abs(by - ay) <= (hy + hitTolerance))) {
			return true;
		}
		return false;
	}

	/**
	 * Converts pixels to a screen fraction; 120 on a 240 px wide screen gives 0.5.
	 */
	private float toGameX(float cx) {
		return cx / model.screenWidth;
	}

	private float toGameY(float cy) {
		return cy / model.screenHeight;
	}

	// type: 0 = pointer pressed, 2 = pointer released; cx also carries the key code for key events
	final boolean handleInput(int type, int cx, int cy) {
		// A `cx` of -7 goes to screen 7 with selection 1, whatever the event type.
		if (cx == -7) {
			pressed = false;
			model.screen = 7;
			model.selection = 1;
			model.stopMusic(3);
		}
		// Only type 3 switches on the key code; other types yield 0, which matches no `KEY_NUM`
		// constant (those are the codes for '0' to '9', 48 to 57). Each digit sets its lane,
		// clears `pressed` so only the lane test applies, and runs `update` at once.
		switch (type == 3 ? cx : 0) {
			case KEY_NUM0:
				model.laneIndex = 0;
				pressed = false;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			case KEY_NUM1:
				model.laneIndex = 1;
				pressed = false;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			case KEY_NUM2:
				model.laneIndex = 2;
				pressed = false;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			case KEY_NUM3:
				model.laneIndex = 3;
				pressed = false;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			case KEY_NUM4:
				model.laneIndex = 4;
				pressed = false;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			case KEY_NUM5:
				model.laneIndex = 5;
				pressed = false;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			case KEY_NUM6:
				model.laneIndex = 6;
				pressed = false;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			case KEY_NUM7:
				model.laneIndex = 7;
				pressed = false;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			case KEY_NUM8:
				model.laneIndex = 8;
				pressed = false;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			case KEY_NUM9:
				model.laneIndex = 9;
				pressed = false;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			default:
				break;
		}
		// This test uses pixel coordinates, not fractions, with a 2 px tolerance around a box near
		// the bottom-right corner; a hit marks the pause choice as pending.
		if (overlaps(model.screenWidth - model.pauseImages[0].getWidth() / 2 + 40.0f,
				model.screenHeight - model.pauseImages[0].getHeight() / 2 + 40.0f,
				model.pauseImages[0].getWidth() / 2,
				model.pauseImages[0].getHeight() / 2, cx, cy, 2.0f)) {
			model.selection = 1;
		}
		// A press stores the touch point and tests it at once. `pressed` stays true until release,
		// so each later `update` keeps testing the same point. On release, a pending pause choice
		// switches to screen 7, and the choice is always cleared.
		switch (type) {
			case 0:
				pressed = true;
				touchX = toGameX(cx);
				touchY = toGameY(cy);
				update();
				break;
			case 2:
				pressed = false;
				if (model.selection == 1) {
					model.screen = 7;
					model.stopMusic(3);
				}
				model.selection = 0;
				break;
			default:
				break;
		}
		// Every event is reported as handled.
		return true;
	}

	/**
	 * Returns the smallest enemy x, but never more than 0, so a respawn lands at -0.35 or further
	 * left; with an empty pool it returns 0.
	 */
	private float leftmostX() {
		float leftMost = 0.0f;
		for (int ds = 0; ds < model.enemies.length; ds++) {
			if (model.enemies[ds].x < leftMost) {
				leftMost = model.enemies[ds].x;
			}
		}
		return leftMost;
	}

}

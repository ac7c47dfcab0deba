/*
 * Defines the per-product settings the app queries: access mode, how strongly each operation is
 * allowed, bounty types, home navigation replacement, identity mode, marketplace mode and whether
 * user info is mandatory. Each nested implementation answers a few questions with its own values
 * and passes every other question to the static helpers in ProductDefaults, handing in itself.
 * ProductDefaults.configFor picks one implementation per flavour. The ProductDefaults constructor
 * then calls getAllowed once for every Op to build the user and admin operation lists, so an
 * override here changes those lists.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.drawer.BottomNavigation;

import java.util.Collections;
import java.util.List;

public interface ProductConfig {

	/**
	 * Built once from the ANON type's string form; ProductDefaults.defaultIdentityMode returns
	 * this same instance, so every config that delegates shares one object.
	 */
	IdentityMode DEFAULT_IDENTITY_MODE = new IdentityMode(false, IdentityMode.IdentityType.ANON.toString());

	@NonNull ProductDefaults.AccessMode getAccessMode();

	/**
	 * Must not return null, because the ProductDefaults constructor calls isSupreme and isAllowed
	 * on the result for each Op. NEVER keeps the op out of both role lists and MAY keeps it for
	 * admins only. ALWAYS or SHOULD also grant the op to default users when it is enabled by
	 * default.
	 */
	@NonNull ProductDefaults.AllowMode getAllowed(Op op);

	List<Bounty.BountyType> getBountyTypes();

	/**
	 * ProductDefaults.defaultNavItem returns null, so every config that delegates here yields
	 * null; Joblio is the only config that returns a value.
	 */
	BottomNavigation.NavItem getHomeNavItemReplacement();

	IdentityMode getIdentityMode();

	BaseSettings.MarketplaceMode getMarketplaceMode();

	boolean isUserInfoMandatory();

	/**
	 * Overrides only signup, favourites and leaderboard; every other answer is delegated to
	 * ProductDefaults with this instance.
	 */
	class RebountyProductConfig implements ProductConfig {
		@Override
		public ProductDefaults.AccessMode getAccessMode() 							{ return ProductDefaults.defaultAccessMode(this); }
		
		@Override
		@NonNull
		public ProductDefaults.AllowMode getAllowed(Op op) {
			switch (op) {
				// NEEDS_SIGNUP rises from the default MAY to SHOULD, which lets it join the
				// default user ops when enabled by default. Favourites and leaderboard drop from
				// SHOULD to MAY, which leaves them to admins only.
				case NEEDS_SIGNUP: 				return ProductDefaults.AllowMode.SHOULD;
				case SEE_FAVORITES:
				case SEE_LEADERBOARD: 		return ProductDefaults.AllowMode.MAY;
				default: 									return ProductDefaults.defaultAllowMode(this, op);
			}
		}

		@Override
		public List getBountyTypes() 						{ return ProductDefaults.defaultBountyTypes(this); }

		@Override
		public BottomNavigation.NavItem getHomeNavItemReplacement() 		{ return ProductDefaults.defaultNavItem(this); }

		@Override
		public IdentityMode getIdentityMode() 					{ return ProductDefaults.defaultIdentityMode(this); }

		@Override
		public BaseSettings.MarketplaceMode getMarketplaceMode() 		{ return ProductDefaults.defaultMarketplaceMode(this); }

		@Override
		public boolean isUserInfoMandatory() 				{ return ProductDefaults.hasDefaultFlag(this); }

	}

	/**
	 * Keeps the default answers everywhere except getAllowed, where social posting is lowered to
	 * MAY and follow and signup become SHOULD.
	 */
	class BackstageProductConfig implements ProductConfig {
		@Override
		public ProductDefaults.AccessMode getAccessMode() 							{ return ProductDefaults.defaultAccessMode(this); }

		@Override
		@NonNull
		public ProductDefaults.AllowMode getAllowed(Op op) {
			switch (op) {
				// The default is SHOULD, so MAY takes social posting out of the default user ops
				// while admins keep it; CAN_FOLLOW below gives the same answer as its default.
				case CAN_SOCIAL_POST:				return ProductDefaults.AllowMode.MAY;
				case CAN_FOLLOW:
				case NEEDS_SIGNUP: 					return ProductDefaults.AllowMode.SHOULD;
				default: return ProductDefaults.defaultAllowMode(this, op);
			}
		}

		@Override
		public List getBountyTypes() 						{ return ProductDefaults.defaultBountyTypes(this); }

		@Override
		public BottomNavigation.NavItem getHomeNavItemReplacement() 		{ return ProductDefaults.defaultNavItem(this); }

		@Override
		public IdentityMode getIdentityMode() 					{ return ProductDefaults.defaultIdentityMode(this); }

		@Override
		public BaseSettings.MarketplaceMode getMarketplaceMode() 		{ return ProductDefaults.defaultMarketplaceMode(this); }

		@Override
		public boolean isUserInfoMandatory() 				{ return ProductDefaults.hasDefaultFlag(this); }

	}

	/**
	 * A B2B marketplace offering only classified bounties, with address, market, buy/sell, like,
	 * dashboard and interest-sorting ops raised to SHOULD.
	 */
	class StashProductConfig implements ProductConfig {
		@Override
		public ProductDefaults.AccessMode getAccessMode() 							{ return ProductDefaults.defaultAccessMode(this); }

		@Override
		@NonNull
		public ProductDefaults.AllowMode getAllowed(Op op) {
			switch (op) {
				// All six cases fall through to SHOULD. In defaultAllowMode the address, market,
				// buy/sell and like ops are MAY, and dashboard and interest sorting reach the
				// DEFAULT branch, so all six can now join the default user ops when enabled by
				// default.
				case SEE_ADDRESSES:

				case SEE_MARKET:
				case SEE_BUY_SELL:

				case SEE_LIKE:
				case SEE_DASHBOARD:
				case CAN_SORT_INTERESTS:
					return ProductDefaults.AllowMode.SHOULD;

				// Favourites default to SHOULD; MAY keeps them for admins only.
				case SEE_FAVORITES:
					return ProductDefaults.AllowMode.MAY;

				default: 							return ProductDefaults.defaultAllowMode(this, op);
			}
		}

		@Override
		public List<Bounty.BountyType> getBountyTypes() 	{ return Collections.singletonList(Bounty.BountyType.CLASSIFIED); }

		@Override
		public BottomNavigation.NavItem getHomeNavItemReplacement() 		{ return ProductDefaults.defaultNavItem(this); }

		@Override
		public IdentityMode getIdentityMode() 					{ return ProductDefaults.defaultIdentityMode(this); }

		@Override
		public BaseSettings.MarketplaceMode getMarketplaceMode() 		{ return BaseSettings.MarketplaceMode.B2B; }

		@Override
		public boolean isUserInfoMandatory() 				{ return ProductDefaults.hasDefaultFlag(this); }

	}

	/**
	 * Uses plain DEFAULT access, a JOBS home item and mandatory user info, and picks its operation
	 * rules by ordinal rather than by name.
	 */
	class JoblioProductConfig implements ProductConfig {
		@Override
		@NonNull
		public ProductDefaults.AccessMode getAccessMode()						{ return ProductDefaults.AccessMode.DEFAULT; }

		@Override
		@NonNull
		public ProductDefaults.AllowMode getAllowed(Op op) {
			// cases are Op ordinals
			switch (op.ordinal()) {
				case 9:
					return ProductDefaults.AllowMode.NEVER;

				case 57:
				case 59:
				case 61:
				case 62:
				case 63:
				case 71:
				case 72:
					return ProductDefaults.AllowMode.ALWAYS;

				case 46:
				case 48:
					return ProductDefaults.AllowMode.MAY;

				case 60:
					return ProductDefaults.AllowMode.NEVER;

				default: 									return ProductDefaults.defaultAllowMode(this, op);
			}
		}

		@Override
		public List getBountyTypes() 						{ return ProductDefaults.defaultBountyTypes(this); }

		@Override
		public BottomNavigation.NavItem getHomeNavItemReplacement() 		{ return BottomNavigation.NavItem.JOBS; }

		@Override
		public IdentityMode getIdentityMode() 					{ return ProductDefaults.defaultIdentityMode(this); }

		@Override
		public BaseSettings.MarketplaceMode getMarketplaceMode() 		{ return ProductDefaults.defaultMarketplaceMode(this); }

		@Override
		public boolean isUserInfoMandatory()				{ return true; }
	}

	/**
	 * Uses AUTO access and lowers favourites and leaderboard from SHOULD to MAY; every other
	 * answer is delegated.
	 */
	class ProPatrimonioRoProductConfig implements ProductConfig {
		@Override
		@NonNull
		public ProductDefaults.AccessMode getAccessMode() 							{ return ProductDefaults.AccessMode.AUTO; }
	
		@Override
		@NonNull
		public ProductDefaults.AllowMode getAllowed(Op op) {
			switch (op) {
				case SEE_FAVORITES:
				case SEE_LEADERBOARD: 		return ProductDefaults.AllowMode.MAY;
				default: 									return ProductDefaults.defaultAllowMode(this, op);
			}
		}
	
		@Override
		public List getBountyTypes() 						{ return ProductDefaults.defaultBountyTypes(this); }
	
		@Override
		public BottomNavigation.NavItem getHomeNavItemReplacement() 		{ return ProductDefaults.defaultNavItem(this); }
	
		@Override
		public IdentityMode getIdentityMode() 					{ return ProductDefaults.defaultIdentityMode(this); }
	
		@Override
		public BaseSettings.MarketplaceMode getMarketplaceMode() 		{ return ProductDefaults.defaultMarketplaceMode(this); }
	
		@Override
		public boolean isUserInfoMandatory() 				{ return ProductDefaults.hasDefaultFlag(this); }
	}

	/**
	 * Fallback that configFor uses for every flavour without its own case, such as BELONG, ARGO,
	 * DRIPDROP and SIMPLYFRESH; it uses AUTO access and ordinal-based operation rules.
	 */
	class BaseClubConfig implements ProductConfig {
		@Override
		@NonNull
		public ProductDefaults.AccessMode getAccessMode()						{ return ProductDefaults.AccessMode.AUTO; }

		@Override
		@NonNull
		public ProductDefaults.AllowMode getAllowed(Op op) {
			// cases are Op ordinals
			switch (op.ordinal()) {
				case 40:
				case 47:
				case 54:
					return ProductDefaults.AllowMode.SHOULD;

				case 46:
				case 48:
				case 56:
				case 67:
					return ProductDefaults.AllowMode.MAY;

				default: 									return ProductDefaults.defaultAllowMode(this, op);
			}
		}

		@Override
		public List getBountyTypes() 						{ return ProductDefaults.defaultBountyTypes(this); }

		@Override
		public BottomNavigation.NavItem getHomeNavItemReplacement() 		{ return ProductDefaults.defaultNavItem(this); }

		@Override
		public IdentityMode getIdentityMode() 					{ return ProductDefaults.defaultIdentityMode(this); }

		@Override
		public BaseSettings.MarketplaceMode getMarketplaceMode() 		{ return ProductDefaults.defaultMarketplaceMode(this); }

		@Override
		public boolean isUserInfoMandatory() 				{ return ProductDefaults.hasDefaultFlag(this); }
	}
}

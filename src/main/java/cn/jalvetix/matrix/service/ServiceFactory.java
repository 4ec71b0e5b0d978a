/*
 * Maps an integer service type code to a new service object. createService switches over IService
 * codes, and each private helper builds a fresh instance, usually as an empty anonymous subclass.
 * createUploadService does the same for IUploadService codes. The factory keeps no state, so every
 * call returns a new service with no context set.
 */
package cn.jalvetix.matrix.service;

import cn.jalvetix.matrix.hotel.service.HotelAddOnService;
import cn.jalvetix.matrix.hotel.service.HotelBankService;
import cn.jalvetix.matrix.hotel.service.HotelReviewService;
import cn.jalvetix.matrix.hotel.service.HotelRoomService;
import cn.jalvetix.matrix.hotel.service.HotelService;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.MTPoiItem;
import cn.jalvetix.matrix.model.item.train.TFOrderStatusIkaItem;
import cn.jalvetix.matrix.model.item.train.TFPayIkaInsuranceItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.train.service.AvailabilityService;
import cn.jalvetix.matrix.train.service.DisclaimerService;
import cn.jalvetix.matrix.train.service.OrderListStatusIkaService;
import cn.jalvetix.matrix.train.service.PayIkaService;
import cn.jalvetix.matrix.train.service.TFHtmlService;
import cn.jalvetix.matrix.train.service.TFRulesService;

public class ServiceFactory {

	/**
	 * Builds a new factory on each call; the factory has no fields, so separate instances behave
	 * the same.
	 */
	public static ServiceFactory instance() {
		return new ServiceFactory();
	}

	private ServiceFactory() {
	}

	/**
	 * Returns null for any code without a case, such as NOTICE, USER or POI, so callers must check
	 * the result. HOTEL_ROOM and HOTEL_REVIEW also get setServiceType(1) right after construction,
	 * before the caller receives them.
	 */
	public IService<?> createService(int type) {
		IService<?> service = null;
		switch (type) {
		case IService.HOTEL:
			service = createHotelService();
			break;
		case IService.HOTEL_ROOM:
			service = createHotelRoomService();
			service.setServiceType(1);
			break;
		case IService.ORDER:
			service = createOrderService();
			break;
		case IService.SEARCH:
			service = createSearchService();
			break;
		case IService.SIMPLE:
			service = createBasicSimpleService();
			break;
		case IService.CITY:
			service = createCityService();
			break;
		case IService.PAY_IKA:
			service = createPayIkaService();
			break;
		case IService.HOTEL_BANK:
			service = createHotelBankService();
			break;
		case IService.HOTEL_REVIEW:
			service = createHotelReviewService();
			service.setServiceType(1);
			break;
		case IService.HOTEL_ADD_ON:
			service = createHotelAddOnService();
			break;
		case IService.HTML:
			service = createHtmlService();
			break;
		case IService.RULE_XML:
			service = createRuleXmlService();
			break;
		case IService.WEATHER:
			service = createWeatherService();
			break;
		case IService.REGION:
			service = createRegionService();
			break;
		case IService.ORDER_LIST_IKA:
			service = createOrderListStatusIkaService();
			break;
		case IService.BUSINESS_RECOMMEND:
			service = createBusinessRecommendService();
			break;
		case IService.AVAILABILITY:
			service = createAvailabilityService();
			break;
		case IService.DISCLAIMER:
			service = createDisclaimerService();
			break;
		default:
			service = null;
			break;
		}
		return service;
	}

	/**
	 * Only IUploadService.ORDER, value 258, is handled here; passing IService.ORDER, value 3,
	 * returns null.
	 */
	public IUploadService<?> createUploadService(int type) {

		IUploadService<?> uploadService = null;

		switch (type) {
		case IUploadService.ORDER:
			uploadService = createOrderService();
			break;
		default:
			break;
		}

		return uploadService;
	}

	/**
	 * The same helper serves both createService(ORDER) and createUploadService(ORDER), since
	 * OrderService is an upload service; each call yields a separate instance with its own task
	 * ids.
	 */
	private OrderService createOrderService() {
		return new OrderService() {

			@Override
			public int sendData2Server(MTHttpParams params,
					NetworkManager.OnHttpDownloadListener outListener) {
				return 0;
			}

			@Override
			public int getDataFromService(MTHttpParams params,
					NetworkManager.OnHttpDownloadListener outListener, NetworkManager.OnDataParseListener dataParser) {
				return 0;
			}

			@Override
			public void setServiceType(int type) {
			}
		};
	}

	private BasicSimpleService createBasicSimpleService() {
		return new BasicSimpleService() {
		};
	}

	/**
	 * This helper and those below wrap a service in an empty anonymous subclass, which lets
	 * abstract classes such as CityService be instantiated; type arguments fix the item class
	 * where the service is generic.
	 */
	private OrderListStatusIkaService<TFOrderStatusIkaItem> createOrderListStatusIkaService() {
		return new OrderListStatusIkaService<TFOrderStatusIkaItem>(){};
	};

	private CityService createCityService() {
		return new CityService() {
		};
	}

	private HotelService createHotelService() {

		return new HotelService() {
		};
	}

	/**
	 * The declared return type is raw PayIkaService, while the object is created with
	 * TFPayIkaInsuranceItem as its item type.
	 */
	private PayIkaService createPayIkaService() {

		return new PayIkaService<TFPayIkaInsuranceItem>() {
		};
	}

	private HotelBankService createHotelBankService() {

		return new HotelBankService() {
		};
	}

	private HotelRoomService createHotelRoomService() {

		return new HotelRoomService() {

		};
	}

	/**
	 * Searches are typed to the base MTPoiItem, so the search adapter holds plain
	 * point-of-interest items.
	 */
	private SearchService<MTPoiItem> createSearchService() {

		return new SearchService<MTPoiItem>() {

		};
	}

	private HotelReviewService createHotelReviewService() {

		return new HotelReviewService() {
		};
	}

	private HotelAddOnService createHotelAddOnService() {

		return new HotelAddOnService() {
		};
	}

	private TFHtmlService createHtmlService() {

		return new TFHtmlService() {
		};
	}

	private TFRulesService createRuleXmlService() {

		return new TFRulesService() {
		};
	}

	private WeatherService createWeatherService() {

		return new WeatherService() {
		};
	}

	/**
	 * Unlike the neighbouring helpers, this one constructs RegionService directly, without an
	 * anonymous subclass.
	 */
	private RegionService createRegionService() {

		return new RegionService();
	}

	private BusinessRecommendService createBusinessRecommendService() {

		return new BusinessRecommendService() {
		};
	}
	
	private AvailabilityService createAvailabilityService() {

		return new AvailabilityService() {
		};
	}
	
	private DisclaimerService createDisclaimerService(){
		
		return new DisclaimerService(){};
	}

}
